/*
 * Unchecked exception built bare or with a message; it needs no throws clause.
 */
package gov.nih.dgarrett.jecand.reference;

public class MissingAxisNameException extends RuntimeException{
	public MissingAxisNameException(){
        super();
    }
    public MissingAxisNameException(String s){
        super(s);
    }
}
