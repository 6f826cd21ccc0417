package kr.co.galdario.toss.api.response;

/**
 * The cart add/modify/remove replies are not read by any caller.
 */
public class CartResponse {
}
