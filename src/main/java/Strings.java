/**
 * The Browser's strings.
 */
final class Strings {

    static final String requestTitle = "Loading...";
    static final String submit       = "Submit";

}
