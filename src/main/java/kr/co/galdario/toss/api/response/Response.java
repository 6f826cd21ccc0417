/*
 * Empty base type; TossesResponse extends it without adding shared behavior.
 */
package kr.co.galdario.toss.api.response;

public class Response {
}
