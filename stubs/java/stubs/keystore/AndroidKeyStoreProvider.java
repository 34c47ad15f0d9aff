// Stand-in for the phone's "AndroidKeyStore" JCA provider: the keystore is a device (secure
// hardware behind a system service), absent from the host (Robolectric), so this plain
// replacement keeps keys in memory. Keys are made with the JDK's own generators and stored with a
// self-signed certificate, as the platform does for a KeyPairGeneratorSpec. The host's part (a
// test) calls install(), as the platform installs its providers on a phone.
package stubs.keystore;

import android.security.KeyPairGeneratorSpec;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * JCA provider "AndroidKeyStore": KeyStore type "AndroidKeyStore" and KeyPairGenerator "RSA" and
 * "EC" taking an android.security.KeyPairGeneratorSpec. Entries live in one static in-memory map
 * shared by every KeyStore instance (see {@link #clearEntries()}).
 */
@SuppressWarnings("deprecation") // KeyPairGeneratorSpec is what the app passes
public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    /** alias -> entry (private key + self-signed certificate), in insertion order. */
    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, Date> CREATED = Collections.synchronizedMap(new LinkedHashMap<>());

    // Provider(String, double, String): the (String, String, String) form is not in the Android API.
    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "In-memory stand-in for the Android keystore");
        put("KeyStore." + NAME, KeyStoreImpl.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    /**
     * Adds this provider (replacing an earlier one) and Bouncy Castle under the name "BC", as the
     * platform does on a phone. Called by the host's part (tests) before the app uses the keystore.
     */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
        Security.removeProvider("BC");
        Security.addProvider(new BouncyCastleProvider());
    }

    /** Forgets every stored key. */
    public static void clearEntries() {
        ENTRIES.clear();
        CREATED.clear();
    }

    /** Stores a private key with its certificate under alias (used by the generators). */
    static void store(String alias, PrivateKey key, X509Certificate certificate) {
        ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(key, new Certificate[]{certificate}));
        CREATED.put(alias, new Date());
    }

    /** A self-signed X.509 certificate for the pair, signed with SHA256withRSA or SHA256withECDSA. */
    static X509Certificate selfSign(KeyPair pair, X500Principal subject, BigInteger serial,
                                    Date notBefore, Date notAfter) throws Exception {
        String algorithm = "RSA".equals(pair.getPrivate().getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA";
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                subject, serial, notBefore, notAfter, subject, pair.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).build(pair.getPrivate())));
    }

    /** KeyStore "AndroidKeyStore": private-key entries only, nothing to load or store. */
    public static final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return ENTRIES.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("only a private key with its certificate chain can be stored");
            }
            ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            CREATED.put(alias, new Date());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported by the stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported by the stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : ENTRIES.entrySet()) {
                    if (e.getValue().getCertificate().equals(cert)) return e.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to load: the entries are already in memory.
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            // Nothing to load: the entries are already in memory.
        }
    }

    /** KeyPairGenerator taking a KeyPairGeneratorSpec: JDK-made pair, stored under the spec's alias. */
    abstract static class Generator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private final int defaultKeySize;
        private KeyPairGeneratorSpec spec;

        Generator(String algorithm, int defaultKeySize) {
            this.algorithm = algorithm;
            this.defaultKeySize = defaultKeySize;
        }

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new InvalidParameterException("a KeyPairGeneratorSpec with an alias is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("expected an android.security.KeyPairGeneratorSpec");
            }
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized with a KeyPairGeneratorSpec");
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance(algorithm);
                if (jdk.getProvider().getName().equals(NAME)) {
                    throw new IllegalStateException("no other provider generates " + algorithm);
                }
                jdk.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : defaultKeySize);
                KeyPair pair = jdk.generateKeyPair();

                String alias = spec.getKeystoreAlias();
                X500Principal subject = spec.getSubjectDN() != null ? spec.getSubjectDN() : new X500Principal("CN=" + alias);
                BigInteger serial = spec.getSerialNumber() != null ? spec.getSerialNumber() : BigInteger.ONE;
                Date start = spec.getStartDate() != null ? spec.getStartDate() : new Date();
                Date end = spec.getEndDate() != null ? spec.getEndDate()
                        : new Date(start.getTime() + 365L * 24 * 60 * 60 * 1000);
                store(alias, pair.getPrivate(), selfSign(pair, subject, serial, start, end));
                return pair;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("key generation failed: " + e.getMessage(), e);
            }
        }
    }

    public static final class RsaGenerator extends Generator {
        public RsaGenerator() {
            super("RSA", 2048);
        }
    }

    public static final class EcGenerator extends Generator {
        public EcGenerator() {
            super("EC", 256);
        }
    }
}
