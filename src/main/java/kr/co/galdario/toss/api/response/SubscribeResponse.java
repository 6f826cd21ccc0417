/*
 * Carries a single count of subscribed malls, with Lombok-generated accessors.
 */
package kr.co.galdario.toss.api.response;

import lombok.Data;

@Data
public class SubscribeResponse {
    Integer subscribedMallsCount;
}
