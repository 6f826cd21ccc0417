/*
 * Holds a list of Address models; Lombok @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.Address;
import lombok.Data;

@Data
public class AddressesResponse {
    List<Address> addresses;
}
