/*
 * Creates, looks up and deletes key pairs in the Android Keystore, and uses Bouncy Castle and the
 * JCA to sign data, build PKCS#10 requests, read X.509 certificates, decrypt CMS enveloped data
 * and RSA-encrypt under an embedded public key. Each method that touches stored keys opens the
 * "AndroidKeyStore" provider itself and finds entries by alias, so keys live in the platform store
 * rather than in fields. generateKeyPairAndCsr chains generateKeypair into generateCSR, and the
 * private-key lookups supply keys for sign, signWithAppKey, cmsSign or cmsDecrypt. Most results
 * come back as Base64 strings through Common helpers, while the certificate readers return text or
 * a map.
 */
package ir.co.quaberex.homa3;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

/**Use this class to take asymmetric encryption operations inside TEE.
 * the operations are following:
 * 1. KeyPair generation
 * 2. deleting
 * 3. Signing
 * 4. Encryption and Decryption
 */

public class Tee extends FlutterActivity {

    /**
     * Captured once at construction from getContext(); generateKeypair hands it to the spec
     * builder, and cmsSign hands it to Common.setLocale.
     */
    private Context context = getContext();
    /**
     * Builds a 2048-bit RSA pair under the fixed alias "appKey", with subject CN=appKey, serial
     * 1337 and a one-year validity. Unlike generateKeypair, it does not look for an existing entry
     * first; getAppPrivateKey and signWithAppKey read this same alias.
     */
    public KeyPair generateAppKeypair() throws Exception {
        final String appKeyAlias = "appKey";

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The validity window runs from the current instant to the same instant one calendar
            // year later.
            end.add(Calendar.YEAR, 1);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // The builder takes the activity itself as its Context, whereas generateKeypair uses
            // the context field.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this)
                    .setAlias(appKeyAlias)
                    .setKeySize(2048)
                    .setSubject(new X500Principal("CN=appKey"))
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            kpg.initialize(spec);
            return kpg.generateKeyPair();

    }
    /**
     * function to generate KeyPair
     *
     * @param alias [alias] is used to refer to the keyPair
     * @param size [size of the key to be generated]
     * @param keyAlgo 0: [RSA] 1: [EC]
     */

    public KeyPair generateKeypair(String alias, int size, int keyAlgo) throws Exception {
        // Returns the stored pair when alias already names a PrivateKeyEntry, so a repeated call
        // with the same alias yields the same key rather than a new one. keyAlgo 0 selects RSA and
        // 1 selects EC.
        try {


            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Set only when the alias exists but holds some other kind of entry; in that case the
            // loop ends without a match and the method returns null instead of generating over it.
            Boolean entryDoesNotExists = false;
            final Enumeration<String> aliases = keyStore.aliases();
            while(aliases.hasMoreElements()) {
                Log.wtf("PKI", "Aliases has elements");

                final String thisAlias = aliases.nextElement();
                Log.wtf("PKI","Alias: " + thisAlias);
                if(thisAlias.equals(alias))
                {
                    Log.wtf("PKI", "Aliases are matched");
                    // A null protection parameter is passed because these keystore entries are
                    // read without a password.
                    KeyStore.Entry entry = keyStore.getEntry(alias, null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        Log.w("PKI", "Not an instance of a PrivateKeyEntry");

                        entryDoesNotExists = true;
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    Certificate certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                    // A PrivateKeyEntry holds no PublicKey of its own, so the public half is taken
                    // from the entry's certificate.
                    PublicKey publicKey = certificate.getPublicKey();

                    return new KeyPair(publicKey, privateKey);
                }
            }
            if(!entryDoesNotExists)
            {
                Log.wtf("PKI", "Creating new master key");
                KeyPairGenerator generator = null;
                if(keyAlgo == 0) {

                    generator = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                }else if (keyAlgo == 1) {
                    generator = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                }
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                // The subject is "CN=" plus the alias, and the key size comes from size; for
                // example, alias "sign1" and size 2048 give CN=sign1 with a 2048-bit key. The
                // fixed serial and one-year window match generateAppKeypair.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setKeySize(size)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                generator.initialize(spec);
                return generator.generateKeyPair();

            }
            else
                return null;

        } catch (Exception e) {
            // The exception is logged and then rethrown unchanged, so callers still see its
            // original type.
            Log.wtf("PKI", e.toString());
            throw e;
        }

    }

    /**
     *
     * @param keyname [key's alias]
     */

    public boolean deleteKey (String keyname) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        // Returns true whenever deleteEntry does not throw; any failure reaches the caller as one
        // of the declared exceptions rather than as false.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(keyname);
        return true;
    }

    /**
     *
     * @param message [Data to sign]
     */


    public String signWithAppKey(byte[] message) throws CertificateException, UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException, IOException, InvalidKeyException, SignatureException {
        // Looks up the "appKey" private key, signs the message with SHA1withRSA and returns the
        // raw signature in Base64.
        PrivateKey key =  getAppPrivateKey();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(message);
        byte[] signatureBytes = sig.sign();
        return Common.convertByteArrayToBase64String(signatureBytes);
    }

    /**
     *
     * @param key [Private key inside TEE to be used in signing operation]
     * @param message [Data to sign]
     * @param algorithm ["SHA1withRSA", "SHA256withRSA", "SHA512WithRSA"]
     */

    public String sign (PrivateKey key, byte[] message, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, UnsupportedEncodingException {
        // The algorithm name must suit the key type, for example "SHA256withRSA" for an RSA key or
        // an ECDSA name for an EC key. The result is a bare signature, not a CMS structure.
        Signature sig = Signature.getInstance(algorithm);
        sig.initSign(key);
        sig.update(message);
        byte[] signatureBytes = sig.sign();
        return Common.convertByteArrayToBase64String(signatureBytes);
    }

    /**
     *getting the app's private key from key store
     * @return [privateKey : returns null if there is no key in key store with alias "appKey" ]
     */

    public PrivateKey getAppPrivateKey() throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException {
        // Scans every alias for an exact match on "appKey". A match that is not a PrivateKeyEntry
        // is skipped, and the scan then ends without another match, so the method returns null.
        String alias = "appKey";
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            final Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                final String thisAlias = aliases.nextElement();
                Log.wtf("PKI", "Alias: " + thisAlias);
                if (thisAlias.equals(alias)) {
                    Log.wtf("PKI", "Aliases are matched");
                    KeyStore.Entry entry = ks.getEntry(alias, null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        Log.w("PKI", "Not an instance of a PrivateKeyEntry");
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    return privateKey;
                }
            }
        }catch (Exception e)
        {
            // Rethrows the exception unchanged; the catch adds no handling.
            throw e;
        }
        return null;
    }

    /**
     *getting a private key from key store by its alias
     * @param alias [Key alias in key store]
     * @return [privateKey : returns null if there is no private key in key store with the given alias ]
     */

    public PrivateKey getPrivateKey (String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableEntryException {

        // Works like getAppPrivateKey but for any alias. If alias is null, equals never matches,
        // so the method returns null without throwing.
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            final Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                final String thisAlias = aliases.nextElement();
                if (thisAlias.equals(alias)) {
                    Log.wtf("PKI", "Aliases are matched");
                    KeyStore.Entry entry = ks.getEntry(alias, null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    return privateKey;
                }
            }
        }catch (Exception e) { throw e; }
        return null;
    }
    /**
     * converting public key to Base64String
     * @param pk
     * @return String
     */
    public static String convertPublicToString (PublicKey pk) {
        // getEncoded on a standard public key gives its X.509 SubjectPublicKeyInfo DER; the method
        // is static because it needs no keystore.
        return Common.convertByteArrayToBase64String(pk.getEncoded());
    }


    /**
     * Generate CSR
     *
     * @param pair              public and private key pair
     * @param userData          UserData file that stores personal information
     * @param certificateSuffix The suffix will be added to the name of the template
     * @return String base64 format of Certificate Signing Request (CSR)
     *
     */
    public String generateCSR(
            KeyPair pair,
            UserData userData,
            String certificateSuffix) {
        // RDNs are added in a fixed order. CN joins the Latin first name, last name and suffix
        // with single spaces, so "Jo", "Doe" and "Auth" give "Jo Doe Auth". The fa* names fill
        // SURNAME and GIVENNAME.
        try {
            X500NameBuilder x500NameBuilder = new X500NameBuilder();
            x500NameBuilder.addRDN(BCStyle.C, userData.getCountry());
            x500NameBuilder.addRDN(BCStyle.O, "Unaffiliated");
            x500NameBuilder.addRDN(BCStyle.CN, userData.getLaFirstName() + " " + userData.getLaLastName() + " " + certificateSuffix);
            x500NameBuilder.addRDN(BCStyle.SERIALNUMBER, userData.getNationalCode());
            x500NameBuilder.addRDN(BCStyle.SURNAME, userData.getFaLastName());
            x500NameBuilder.addRDN(BCStyle.GIVENNAME, userData.getFaFirstName());
            x500NameBuilder.addRDN(BCStyle.ST, userData.getState());
            x500NameBuilder.addRDN(BCStyle.L, userData.getCity());

            // The email and mobile-number RDNs are added only when the value is neither null nor
            // empty.
            if (userData.getEmail() != null && !userData.getEmail().equals("")) {
                x500NameBuilder.addRDN(BCStyle.EmailAddress, userData.getEmail());
            }
            if (userData.getMobileNo() != null && !userData.getMobileNo().equals("")) {
                // TELEPHONE_NUMBER carries the SHA-256 hash of the number's UTF-16LE bytes,
                // rendered by Common.byteArrayToHexString, and never the number itself.
                x500NameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, Common.byteArrayToHexString(CryptoUtils.generateHash("SHA-256",userData.getMobileNo().getBytes(StandardCharsets.UTF_16LE))));
            }

            X500Name subject = x500NameBuilder.build();

            PrivateKey signerKey = pair.getPrivate();
            String signingAlgorithm = "SHA512withRSA";
            // An "RSA" key is signed with SHA512withRSA; any other algorithm name, such as "EC",
            // switches to SHA512withECDSA.
            if (!signerKey.getAlgorithm().equals("RSA")) {
                signingAlgorithm = "SHA512withECDSA";
            }
            ContentSigner contentSigner = new JcaContentSignerBuilder(signingAlgorithm).build(signerKey);

            ASN1InputStream aIn = new ASN1InputStream(Common.convertFromBase64("BBTOTFB/ENyN7mYRofOnnJyV0VwU9g=="));
            ASN1Primitive asn1Primitive = aIn.readObject();
            aIn.close();

            PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, pair.getPublic());
            ExtensionsGenerator extensionsGenerator = new ExtensionsGenerator();

            // The keyUsage extension is marked critical, and its value is the DER object parsed
            // from the Base64 constant.
            byte[] value = Common.convertFromBase64("AwIHgA==");
            aIn = new ASN1InputStream(value);
            asn1Primitive = aIn.readObject();
            extensionsGenerator.addExtension(Extension.keyUsage, true, asn1Primitive);
            aIn.close();

            // The extensions are wrapped in the PKCS#9 extensionRequest attribute, which is how a
            // PKCS#10 request asks for extensions.
            csrBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensionsGenerator.generate());
            // Signing the request with the private key proves possession of the key that matches
            // the embedded public key.
            PKCS10CertificationRequest csr = csrBuilder.build(contentSigner);

            byte[] bytes = csr.getEncoded();

            // Stripping CR and LF gives a single-line Base64 string, whether or not
            // Common.convertToBase64 wraps its output.
            return Common.convertToBase64(bytes).replace("\n", "").replace("\r", "");
        } catch (Exception ex) {
            // Every failure is wrapped as an unchecked RuntimeException, so this method declares
            // no checked exceptions.
            throw new RuntimeException(ex);
        }

    }

    /**
     * Reuses an existing pair when keyName already holds one, so repeated calls can yield fresh
     * CSRs for the same key. The keyAlgo and keySize arguments reach generateKeypair in swapped
     * order relative to this method's own parameter list.
     */
    public String generateKeyPairAndCsr(
            String keyName,
            int keyAlgo, // 0: rsa 1: ec
            int keySize,
            UserData userData,
            String certificateSuffix) throws Exception {
        KeyPair keyPair = generateKeypair(keyName, keySize, keyAlgo);
        return generateCSR(keyPair, userData, certificateSuffix);
    }

    /**
     * @param certRaw encoded certificate
     * get the certificate serial from a byte array
     * The function tries to extract serial
     * @return [String] decimal Certificate Serial Number, or the exception text on failure
     */

    public String getCertificateSerial (byte[] certRaw){
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certRaw));
            // The serial is rendered in decimal by BigInteger.toString, so a serial of 0x539 comes
            // back as "1337".
            return cert.getSerialNumber().toString();
        }catch (Exception e) {
            e.printStackTrace();
            // On failure, the exception's text is returned in place of a serial, so the caller
            // gets a String either way.
            return e.toString();
        }
    }

    /**
     * @param @in Certificate
     * get the certificate info from a byte array
     * The function tries to extract info of a certificate
     * @return [HashMap<String, String>] (MAP)
     * {
     *     "subject": [String] Subject of the certificate,
     *     "issuer": [String] issuer of the certificate,
     *     "validTo": [String] Date in which certificate validation ends.,
     *     "validFrom": [String] Date in which certificate validation starts.,
     * }
     * in case of exception:
     * {}
     * (empty map)
     */

    public HashMap<String, String> getCertificateInfo (byte[] certRaw) {
        // Any parse failure leaves the map empty, because the entries are put only after every
        // field has been read.
        HashMap<String, String> outputInfo = new HashMap<String, String>();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certRaw));
            String subject = cert.getSubjectDN().toString();
            String issuer = cert.getIssuerDN().toString();
            // GregorianCalendar uses the default time zone, so the rendered day can differ from
            // the UTC day stored in the certificate.
            Calendar c = new GregorianCalendar();
            c.setTime(cert.getNotAfter());
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so MONTH
            // index 2 with day 5 ends in "/3/5".
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);
            String validTo = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day);

            c = new GregorianCalendar();
            c.setTime(cert.getNotBefore());
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DATE);
            String validFrom = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day);
            outputInfo.put("subject", subject);
            outputInfo.put("issuer", issuer);
            outputInfo.put("validTo", validTo);
            outputInfo.put("validFrom", validFrom);

        }catch (Exception e) {
            e.printStackTrace();

        }
        return outputInfo;
    }
    public String cmsDecrypt(String encData,
                     PrivateKey decryptorKey) throws CMSException, IOException {
        // The input is the Base64 of a CMS EnvelopedData structure. The decrypted content is
        // returned as Base64 again, not as text.
        byte[] encodedData = Base64.decode(encData);

        CMSEnvelopedDataParser envelopedDataParser = new CMSEnvelopedDataParser(encodedData);
        RecipientInformation recipient = getSingleRecipient(envelopedDataParser);
        byte[] result = recipient.getContent(new JceKeyTransEnvelopedRecipient(decryptorKey));
        return Common.convertToBase64(result);
    }

    /**
     * Returns the first recipient in the store's iteration order; no match against the key is
     * attempted. An empty store raises a RuntimeException.
     */
    private RecipientInformation getSingleRecipient(CMSEnvelopedDataParser envelopedDataParser) {
        RecipientInformationStore recipientInformationStore = envelopedDataParser.getRecipientInfos();
        Collection c = recipientInformationStore.getRecipients();
        Iterator it = c.iterator();
        if (it.hasNext()) {
            return (RecipientInformation) it.next();
        } else {
            throw new RuntimeException("Could not find recipient");
        }
    }

    public String cmsSign(
            String plainText,
            PrivateKey sKey,
            byte[] certificateInput,
            String signatureAlgorithm,
            boolean detachedSign)
            throws IOException {
        String signedData;

        // The default locale is saved so that the finally block can restore it after signing under
        // English, including when signing throws.
        Locale defaultLocale = Locale.getDefault();
        try {
            Common.setLocale(Locale.ENGLISH, context);

            InputStream certificate = new ByteArrayInputStream(certificateInput);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(certificate);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            JcaSignerInfoGeneratorBuilder jsi = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build());

            // signatureAlgorithm must suit sKey, for example "SHA256withRSA" for an RSA key.
            ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).build(sKey);

            gen.addSignerInfoGenerator(
                    new JcaSignerInfoGeneratorBuilder(
                            new JcaDigestCalculatorProviderBuilder().build()
                    ).build(contentSigner, new X509CertificateHolder(cert.getEncoded())));

            // plainText is treated as Base64 and decoded before signing. detachedSign is passed as
            // the generator's encapsulate argument, so true embeds the content in the output and
            // false leaves it out.
            CMSSignedData signedSpocData = gen.generate(new CMSProcessableByteArray(Base64.decode(plainText)), detachedSign);
            signedData = Base64.toBase64String(signedSpocData.getEncoded());
        } catch (GeneralSecurityException
                | CMSException
                | OperatorCreationException e) {
            // Security, CMS and operator failures are wrapped as IOException, matching the
            // method's single declared exception.
            throw new IOException(e);
        } finally {
            Common.setLocale(defaultLocale, context);
        }
        return signedData;
    }

    /**
     *   It encrypt data with server side predefined public key
     * @param data Data that want to encrypt
     * @return Base64 format of encrypted data
     */
    public String encryptDataWithServerPublicKey(String data) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // A fixed Base64 X.509 SubjectPublicKeyInfo, decoded here and parsed as an RSA public key.
        String keyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEBFMqdCbBw5Y2lZNx0z8VteqeIVnpzuAqFU00jYxjbvMXG7rjhmVusF2Tn618z4mIQ4U44085/zgVLlE3dRBAku8kOy+AqriZzSYxkYmkoX10ZcT/KueOpz6b4frg5s286DINOCqQ9pc22cUdzc72qz/lVJMz7H06otdLe6vp1QIDAQAB";
        byte[] serverPublicKey = Common.convertFromBase64(keyString);
        X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(serverPublicKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey serverKey = kf.generatePublic(keySpecX509);
        //128 in size
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, serverKey);
        // PKCS#1 v1.5 padding uses 11 bytes of the modulus, so data's UTF-8 bytes must fit in the
        // modulus length minus 11; longer input makes doFinal throw.
        byte[] cipherData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Common.convertToBase64(cipherData);
    }
}
