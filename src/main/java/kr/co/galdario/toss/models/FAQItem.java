/*
 * Plain public-field holder for one FAQ entry's type, question and answer.
 */
package kr.co.galdario.toss.models;

public class FAQItem {
    public String type;
    public String Q;
    public String A;
}
