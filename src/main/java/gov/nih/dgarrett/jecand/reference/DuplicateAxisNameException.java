/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package gov.nih.dgarrett.jecand.reference;

public class DuplicateAxisNameException extends RuntimeException{
	public DuplicateAxisNameException(){
        super();
    }
    public DuplicateAxisNameException(String s){
        super(s);
    }
}
