package zalronex.Security;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Base64;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * A caller of DigitalSignature: ALGORITHM LEVEL TEXT [OTHER_TEXT]. Prints the signature of TEXT
 * in Base64, then whether it verifies over OTHER_TEXT when given, else over TEXT.
 */
public class Example {
    public static void main(String[] args) throws NoSuchProviderException {
        if (args.length < 3) {
            System.out.println("Uso: ALGORITMO NIVEL TEXTO [OTRO_TEXTO]");
            System.exit(1);
        }
        // generateKeyPair asks for "ECDSA" from the installed providers, so register ours first.
        Security.addProvider(new BouncyCastleProvider());
        // A non-numeric LEVEL makes parseInt throw NumberFormatException before any key is made.
        DigitalSignature ds = new DigitalSignature(Integer.parseInt(args[1]), args[0]);
        KeyPair kp = ds.generateKeyPair();
        // A null pair means the algorithm or level was not accepted, so the run stops before
        // signing.
        if (kp == null) {
            System.out.println("No se pudo generar el par de llaves");
            System.exit(1);
        }
        byte[] firma = ds.sign(args[2].getBytes(StandardCharsets.UTF_8), kp.getPrivate());
        System.out.println(Base64.getEncoder().encodeToString(firma));
        // Without OTHER_TEXT the check runs over TEXT itself, so a working setup prints true.
        String other = args.length > 3 ? args[3] : args[2];
        System.out.println(ds.verify(other.getBytes(StandardCharsets.UTF_8), kp.getPublic(), firma));
    }
}
