/*
 * Pairs an item id with its link; GCMService uses the link as a deep link.
 */
package kr.co.galdario.toss.api.response;

import lombok.Data;

@Data
public class TosslinkResponse {
    Integer id;
    String tossLink;
}
