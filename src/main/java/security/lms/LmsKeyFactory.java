/*
 * Key factory for LMS keys that turns encoded key specs into Bouncy Castle LMS key objects and
 * back. Private keys come only from PKCS#8 bytes and public keys only from X.509
 * SubjectPublicKeyInfo bytes. engineGetKeySpec returns the matching encoding for an existing key,
 * and the two AsymmetricKeyInfoConverter methods build keys from info structures that are already
 * parsed. engineTranslateKey passes LMS key objects through unchanged.
 */
package security.lms;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;

import org.bouncycastle.asn1.ASN1Primitive;

import org.bouncycastle.pqc.jcajce.provider.lms.BCLMSPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.lms.BCLMSPublicKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public final class LmsKeyFactory
    extends KeyFactorySpi
    implements AsymmetricKeyInfoConverter
{
    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // Any parse or construction failure is rewrapped as InvalidKeySpecException with the
        // original as its cause; other spec types skip the try block entirely.
        if (keySpec instanceof PKCS8EncodedKeySpec)
        {
            PKCS8EncodedKeySpec p8 = (PKCS8EncodedKeySpec)keySpec;

            try
            {
                // The PrivateKeyInfo is the actual tree we need here.
                PrivateKeyInfo privKeyStruct = PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(p8.getEncoded()));
                return new BCLMSPrivateKey(privKeyStruct);

            }
            catch (Exception e)
            {
                throw new InvalidKeySpecException(e.toString(), e);
            }
        }

        throw new InvalidKeySpecException("unsupported key specification: "
            + keySpec.getClass() + ".");
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof X509EncodedKeySpec)
        {
            X509EncodedKeySpec xs = (X509EncodedKeySpec)keySpec;

            try
            {
                // The SubjectPublicKeyInfo is the actual tree we need here.
                SubjectPublicKeyInfo pubKeyStruct = SubjectPublicKeyInfo.getInstance(xs.getEncoded());
                return new BCLMSPublicKey(pubKeyStruct);
            }
            catch (Exception e)
            {
                throw new InvalidKeySpecException(e.toString(), e);
            }
        }

        throw new InvalidKeySpecException("unknown key specification: "
            + keySpec + ".");
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec)
        throws InvalidKeySpecException
    {
        // The requested class must be the spec type or a subclass of it: asking for
        // X509EncodedKeySpec for a private key, or for PKCS8EncodedKeySpec for a public one, falls
        // through to the final exception.
        if (key instanceof BCLMSPrivateKey)
        {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else if (key instanceof BCLMSPublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        else
        {
            // Keys that are neither LMS private nor LMS public fail at once, before the requested
            // spec is looked at.
            throw new InvalidKeySpecException("unsupported key type: "
                + key.getClass() + ".");
        }

        throw new InvalidKeySpecException("unknown key specification: "
            + keySpec + ".");
    }

    @Override
    public final PublicKey generatePublic(SubjectPublicKeyInfo publicKeyInfo)
        throws IOException
    {
        // No type check is made here; the parsed info is handed straight to the key constructor.
        return new BCLMSPublicKey(publicKeyInfo);
    }

    @Override
    public final PrivateKey generatePrivate(PrivateKeyInfo privateKeyInfo)
        throws IOException
    {
        return new BCLMSPrivateKey(privateKeyInfo);
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        // Only keys already of the LMS key classes are accepted, and they are returned as they
        // are; every other Key, whatever its encoding, is rejected.
        if (key instanceof BCLMSPrivateKey)
        {
            return key;
        }
        else if (key instanceof BCLMSPublicKey)
        {
            return key;
        }

        throw new InvalidKeyException("unsupported key type");
    }
}
