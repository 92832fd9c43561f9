// Stand-in for the messif framework's class ExtendedProperties.
package messif.utility;

import java.util.Properties;

public class ExtendedProperties extends Properties {
}
