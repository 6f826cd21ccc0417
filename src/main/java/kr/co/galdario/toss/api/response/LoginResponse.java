/*
 * Holds the login reply's token, email and first-login flag; @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import lombok.Data;

@Data
public class LoginResponse {
    String token;
    String email;
    Boolean firstLogin;
}
