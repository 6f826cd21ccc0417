/*
 * Holds one delivery contact and address tied to a user email.
 */
package kr.co.galdario.toss.api.response;

import lombok.Data;

@Data
public class RecentDeliveryResponse {
    String userEmail;
    String name;
    String phone;
    String email;
    String postcode;
    String address1;
    String address2;
}
