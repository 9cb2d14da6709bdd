// Stand-in for the Oracle Forms runtime's property ID, which no registry serves: one object per
// registered name, so that the bean can match properties by identity.
package oracle.forms.properties;

import java.util.HashMap;
import java.util.Map;

public class ID
{
    private static final Map<String, ID> registered = new HashMap<String, ID>();

    public static synchronized ID registerProperty(String name)
    {
        return registered.computeIfAbsent(name, n -> new ID());
    }
}
