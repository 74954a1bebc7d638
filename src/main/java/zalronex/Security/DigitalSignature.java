/*
 * Generates key pairs and signs and verifies byte arrays with RSA, DSA or ECC at a security level
 * of 112, 128, 192 or 256 bits, both chosen once in the constructor. Each of generateKeyPair, sign
 * and verify derives its own key size, curve or signature algorithm name from those two fields. A
 * key pair from one instance therefore matches the signature algorithm of any instance built with
 * the same arguments. Most failures are logged or printed and come back as null or false instead
 * of being thrown.
 */
package zalronex.Security;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;

/**
 * The three package-private fields are the whole state; they are written only in the constructor
 * and read by every other method.
 */
public class DigitalSignature implements Serializable{
     /**
      * Only the ECC key generation path reads this; a security level outside the four listed ones
      * leaves it as the empty string.
      */
     String curve = "";
    int securityLevel;
    String algorithm;
    public DigitalSignature(int securityLevel, String algorithm) {
        this.securityLevel = securityLevel;
        this.algorithm = algorithm;
        // Maps the level to the NIST curve of matching strength, e.g. 192 gives "P-384", whose
        // 384-bit order gives about 192 bits of security.
        if (securityLevel == 112) {
            curve = "P-224";
        } else if (securityLevel == 128) {
            curve = "P-256";
        } else if (securityLevel == 192) {
            curve = "P-384";
        } else if (securityLevel == 256) {
            curve = "P-521";
        }
    }

     /**
      * Returns a fresh key pair whose kind follows the algorithm field, or null for any name other
      * than "RSA", "DSA" or "ECC" or when a caught exception occurs.
      */
     public KeyPair generateKeyPair() throws NoSuchProviderException {
        if(algorithm.equals("RSA") || algorithm.equals("DSA")){
            KeyPairGenerator kpg;
            // key length in bits matching the requested security level
            int keySize=0;
            // An unlisted level leaves keySize at 0, which the RSA generator rejects with a runtime
            // exception that is not caught here; DSA returns null, as it does above 3072 bits.
            if (securityLevel == 112) {
                keySize=2048;
            } else if (securityLevel == 128) {
                keySize=3072;
            } else if (securityLevel == 192) {
                // Each bit length follows the security level, e.g. 192 maps to a 7680-bit modulus
                // while 128 maps to 3072.
                keySize=7680;
            } else if (securityLevel == 256) {
                keySize=15360;
            }
            if(algorithm.equals("RSA")){
                // Only NoSuchAlgorithmException is caught here, so a key size the RSA generator
                // refuses propagates to the caller.
                try {
                    kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(keySize, new SecureRandom());
                    return kpg.generateKeyPair();
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(DigitalSignature.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
                
            }
            else{
                try {
                    kpg = KeyPairGenerator.getInstance("DSA");
                    kpg.initialize(keySize, new SecureRandom());
                    return kpg.generateKeyPair();
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(DigitalSignature.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                } catch (InvalidParameterException ex) {
                    Logger.getLogger(DigitalSignature.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
                
            }
            
        }
        else if(algorithm.equals("ECC")){
            try {
                ECNamedCurveParameterSpec ecSpec;
                // Loads the domain parameters of the curve picked in the constructor, so the ECC
                // key size comes from the curve and not from a bit count.
                ecSpec = ECNamedCurveTable.getParameterSpec(curve);
                // The "ECDSA" name is resolved by whichever registered security provider offers
                // it.
                KeyPairGenerator g
                        = KeyPairGenerator.getInstance(
                                "ECDSA");

                g.initialize(ecSpec, new SecureRandom());
                return g.generateKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(DigitalSignature.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            } catch (InvalidAlgorithmParameterException ex) {
                Logger.getLogger(DigitalSignature.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
            
        }
        else{
            return null;
        }
    }

    /**
     * Returns the signature bytes, or null after printing a message when the algorithm name, key
     * or signing step fails.
     */
    public byte[] sign(byte[] plain, PrivateKey privateKey) {
        try {

            String localAlgorithm = "";
            // Builds the name "SHA<digest>WITH<scheme>", with the digest size tied to the level,
            // e.g. RSA at 128 gives "SHA256WITHRSA" and ECC at 256 gives "SHA512WITHECDSA".
            if(algorithm.equals("ECC")){
                if (securityLevel == 112) {
                localAlgorithm = "SHA224WITHECDSA";
                } else if (securityLevel == 128) {
                    localAlgorithm = "SHA256WITHECDSA";
                } else if (securityLevel == 192) {
                    localAlgorithm = "SHA384WITHECDSA";
                } else if (securityLevel == 256) {
                    localAlgorithm = "SHA512WITHECDSA";
                }
            }
            else if(algorithm.equals("RSA") || algorithm.equals("DSA")){
                if (securityLevel == 112) {
                localAlgorithm = "SHA224WITH"+algorithm;
                } else if (securityLevel == 128) {
                    localAlgorithm = "SHA256WITH"+algorithm;
                } else if (securityLevel == 192) {
                    localAlgorithm = "SHA384WITH"+algorithm;
                } else if (securityLevel == 256) {
                    localAlgorithm = "SHA512WITH"+algorithm;
                }
            }
            
            Signature signer;
            signer = Signature.getInstance(localAlgorithm);
            // initSign must come before update, since the Signature object only accepts data once
            // it is initialised for signing.
            signer.initSign(privateKey);
            signer.update(plain);

             return signer.sign();

        } catch (NoSuchAlgorithmException ex) {
            System.out.println("Excepcion al firmar: nombre de algoritmo");

        } catch (InvalidKeyException ex) {
            System.out.println("Excepcion al firmar: llave invalida");
        } catch (SignatureException ex) {
            System.out.println("Excepcion al firmar: firma");
        }

        // Reached only after one of the three caught exceptions.
        return null;
    }

    /**
     * Returns true only when the signature matches plain under publicKey; any caught failure also
     * yields false, so callers cannot tell a bad signature from a setup error.
     */
    public boolean verify(byte[] plain, PublicKey publicKey, byte[] signature) {

        try {
            String localAlgorithm = "";
            // This switch must produce the same name as sign for the same fields, or signatures
            // made by sign will not verify here.
            if(algorithm.equals("ECC")){
                switch (securityLevel) {
                    case 112:
                        localAlgorithm = "SHA224WITHECDSA";
                        break;
                    case 128:
                        localAlgorithm = "SHA256WITHECDSA";
                        break;
                    case 192:
                        localAlgorithm = "SHA384WITHECDSA";
                        break;
                    case 256:
                        localAlgorithm = "SHA512WITHECDSA";
                        break;
                }
            }
             else if(algorithm.equals("RSA") || algorithm.equals("DSA")){
                 switch (securityLevel) {
                    case 112:
                        localAlgorithm = "SHA224WITH"+algorithm;
                        break;
                    case 128:
                        localAlgorithm = "SHA256WITH"+algorithm;
                        break;
                    case 192:
                        localAlgorithm = "SHA384WITH"+algorithm;
                        break;
                    case 256:
                        localAlgorithm = "SHA512WITH"+algorithm;
                        break;
                }
            }
            Signature verifier;
                verifier = Signature.getInstance(localAlgorithm);
                // initVerify must precede update, mirroring the order in sign.
                verifier.initVerify(publicKey);
                verifier.update(plain);
                
                // A wrong but well-formed signature returns false here, while a malformed encoding
                // throws SignatureException and reaches the final return false instead.
                return verifier.verify(signature);

        } catch (NoSuchAlgorithmException ex) {
            System.out.println("Excepcion al verificar la firma: nombre de algoritmo");

        } catch (InvalidKeyException ex) {
            System.out.println("Excepcion al verificar la firma: llave invalida");
        } catch (SignatureException ex) {
            System.out.println("Excepcion al verificar la firma: firma");
        }

        return false;
    }
}
