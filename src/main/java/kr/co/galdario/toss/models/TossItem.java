/*
 * Pairs a mall with a product under an id and timestamp, without generated equality.
 */
package kr.co.galdario.toss.models;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TossItem extends Model {
    Integer id;
    Date timeStamp;
    Mall mall;
    TossProduct product;
}
