/*
 * Serializable address record with Lombok accessors; getSearchText prefers the road form with the
 * jibun form in parentheses on a second line, for example road "R" and jibun "J" give "R\n(J)".
 */
package kr.co.galdario.toss.models;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Address implements Serializable {
    
    String code;
    String jibun;
    String road;
    String text;
    
    public String getSearchText() {
        if (road == null || road.length() == 0) {
            return jibun;
        }
        else return road + "\n(" + jibun + ")";
    }
}
