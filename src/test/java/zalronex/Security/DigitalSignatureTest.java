/*
 * Tests DigitalSignature across the RSA, DSA and ECC names by generating a pair, signing a fixed
 * text, and checking that the signature verifies over that text but not over a different one. Key
 * sizes are then tied to the requested level. Another test checks that a serialized and restored
 * instance still verifies what the original signed. The last test expects unsupported names or
 * levels, mismatched keys and malformed signatures to give null or false rather than exceptions.
 */
package zalronex.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class DigitalSignatureTest {

    private static final byte[] PLAIN = "hola".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CHANGED = "adios".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void registerProvider() {
        // Runs once before any test, so the provider is installed before any generateKeyPair call
        // in this class.
        Security.addProvider(new BouncyCastleProvider());
    }

    // Generates a pair, signs PLAIN, and checks that the signature verifies over PLAIN only.
    private static KeyPair roundTrip(DigitalSignature ds) throws Exception {
        KeyPair kp = ds.generateKeyPair();
        byte[] signature = ds.sign(PLAIN, kp.getPrivate());
        assertTrue(ds.verify(PLAIN, kp.getPublic(), signature));
        // CHANGED differs from PLAIN, so passing here shows the signature is bound to the exact
        // bytes it signed.
        assertFalse(ds.verify(CHANGED, kp.getPublic(), signature));
        return kp;
    }

    @Test
    public void rsaAtLevel112SignsAndVerifiesWith2048BitKey() throws Exception {
        KeyPair kp = roundTrip(new DigitalSignature(112, "RSA"));
        // Level 112 is expected to give a 2048-bit RSA modulus.
        assertEquals(2048, ((RSAPublicKey) kp.getPublic()).getModulus().bitLength());
    }

    @Test
    public void dsaAtLevel128SignsAndVerifies() throws Exception {
        roundTrip(new DigitalSignature(128, "DSA"));
    }

    @Test
    public void eccAtLevel192SignsAndVerifiesOnP384() throws Exception {
        KeyPair kp = roundTrip(new DigitalSignature(192, "ECC"));
        // A 384-bit field size for level 192 matches the P-384 curve named by the test.
        assertEquals(384, ((ECPublicKey) kp.getPublic()).getParams().getCurve().getField().getFieldSize());
    }

    @Test
    public void deserializedCopyVerifiesWhatTheOriginalSigned() throws Exception {
        DigitalSignature original = new DigitalSignature(128, "ECC");
        KeyPair kp = original.generateKeyPair();
        byte[] signature = original.sign(PLAIN, kp.getPrivate());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(original);
        }
        DigitalSignature copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (DigitalSignature) in.readObject();
        }
        // Only the instance went through serialization; the key pair and signature come from
        // before it, so this checks that the restored settings still verify.
        assertTrue(copy.verify(PLAIN, kp.getPublic(), signature));
    }

    @Test
    public void errorsGiveNullOrFalse() throws Exception {
        KeyPair ecPair = new DigitalSignature(128, "ECC").generateKeyPair();
        DigitalSignature unknown = new DigitalSignature(128, "AES");
        assertNull(unknown.generateKeyPair());
        // A valid EC private key still gives null, because the algorithm name itself is rejected.
        assertNull(unknown.sign(PLAIN, ecPair.getPrivate()));
        // Level 100 is rejected for ECC, and the next line shows level 192 is rejected for DSA.
        assertNull(new DigitalSignature(100, "ECC").generateKeyPair());
        assertNull(new DigitalSignature(192, "DSA").generateKeyPair());

        DigitalSignature rsa = new DigitalSignature(112, "RSA");
        // An RSA instance handed an EC private key returns null instead of throwing.
        assertNull(rsa.sign(PLAIN, ecPair.getPrivate()));
        KeyPair rsaPair = rsa.generateKeyPair();
        // Three arbitrary bytes are not a valid signature encoding, so verify must report false
        // without throwing.
        assertFalse(rsa.verify(PLAIN, rsaPair.getPublic(), new byte[] {1, 2, 3}));
    }
}
