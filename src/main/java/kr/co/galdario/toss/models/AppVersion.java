/*
 * Holds current and available version strings and a store URL, with Lombok getters, setters and
 * toString.
 */
package kr.co.galdario.toss.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AppVersion extends Model {
    String current;
    String available;
    String storeUrl;
}
