import javax.microedition.lcdui.TextField;

/**
 * A form's text field, with the name under which its value is submitted.
 */
public final class FormField extends TextField {

    private final String name;

    public FormField(String label, String name, String value) {

        super(label, value, 256, TextField.ANY);
        this.name = name;

    }

    public final String getName() {

        return name;

    }

    public final String getValue() {

        return getString();

    }
}
