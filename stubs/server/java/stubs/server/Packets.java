/* Local stand-in for the app's servers (stubs/, see README): helpers shared by the packet handlers. */
package stubs.server;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers shared by the packet handlers.
 */
public class Packets {

    /** IV of the AES connection key, the one the client's ClientPktCipher uses. */
    static final String AES_IV = pkt.cipher.ClientPktCipher.AES_IV;

    /**
     * Marks every optional field of a packet (or nested object) as omitted except the named ones,
     * so only the fields a reply sets go on the wire.
     */
    public static void omitExcept(Object o, String... keep) {
        List<String> kept = Arrays.asList(keep);
        for (Field f : o.getClass().getFields()) {
            String name = f.getName();
            if (f.getType() == boolean.class && name.startsWith("m_omit_")
                    && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.setBoolean(o, !kept.contains(name.substring("m_omit_".length())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
