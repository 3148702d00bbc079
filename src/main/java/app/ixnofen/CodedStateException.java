/*
 * IllegalStateException that also carries a short error code, like invalid_source.
 */
package app.ixnofen;

public final class CodedStateException extends IllegalStateException {

    public final String code;

    public CodedStateException(String code, String message) {
        super(message);
        this.code = code;
    }
}
