/*
 * Lombok data holder for a mall's delivery fee, free-shipping limit and mall id.
 */
package kr.co.galdario.toss.models;

import lombok.Data;

@Data
public class DeliveryOption extends Model {

    Integer id;
    /**
     * 배송비
     */
    Integer fee;
    /**
     * 무료배송한도
     */
    Integer freeLimit;
    /**
     * 몰아이디
     */
    Integer mallListId;


}
