/**
 * The Browser's strings.
 */
final class Strings {

    static final String requestTitle = "Loading...";
    static final String open         = "Open";
    static final String submit       = "Submit";

}
