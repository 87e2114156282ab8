/*
 * Runtime exception with optional message text, so no throws clause is required.
 */
package gov.nih.dgarrett.jecand.reference;

public class MissingUnitsException extends RuntimeException{
	public MissingUnitsException(){
        super();
    }
    public MissingUnitsException(String s){
        super(s);
    }
}
