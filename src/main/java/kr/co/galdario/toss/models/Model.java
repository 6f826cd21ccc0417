/*
 * Serializable base for data models; subclasses override isValid, which returns false by default,
 * and can use nullCheck.
 */
package kr.co.galdario.toss.models;

import java.io.Serializable;

public class Model implements Serializable {

    public Model() {

    }

    /**
     * validation
     */
    public boolean isValid() {
        return false;
    }

    /**
     * Throws on the first null argument, with the model's toString as the message.
     */
    protected void nullCheck(Object... object) throws NullPointerException {
        for(Object o : object)
            if( o == null ) {
                throw new NullPointerException(this.toString());
            }
    }
}
