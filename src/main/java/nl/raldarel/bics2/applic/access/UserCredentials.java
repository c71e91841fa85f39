/*
 * Holds a read-only view of a LocalUser, taken once at construction: its name, system flag, stored
 * hash, and the role names collected from every authorization of every group. hashPassword and
 * checkPassword share pbkdf2, so a hash made by one is checked by the other with the salt stored
 * before the colon.
 */
package nl.raldarel.bics2.applic.access;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.web.IUserCredentials;

/**
 * A stored user with the roles of its groups; passwords are kept as salted PBKDF2 hashes ("salt:hash").
 */
public final class UserCredentials implements IUserCredentials {

    /**
     * One shared generator for the 16-byte salts.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The count is not stored in the hash, so changing it makes every existing hash fail
     * checkPassword.
     */
    private static final int ITERATIONS = 65536;

    private final String loginName;
    private final boolean systemUser;
    private final String passwordHash;
    private final ImmutableSet<String> roleNames;

    /**
     * The immutable set drops duplicates, so a role granted by two groups appears once; a user
     * with no groups gets an empty set.
     */
    UserCredentials(LocalUser user) {
        this.loginName = user.getName();
        this.systemUser = user.isSystemUser();
        this.passwordHash = user.getPasswordHash();
        this.roleNames = user.getUserGroups().stream()
                .flatMap(group -> group.getAuthorizations().stream())
                .map(Enum::name)
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * A 16-byte salt encodes to 24 Base64 characters and the 32-byte key to 44, joined by a colon;
     * Base64 never yields a colon, so checkPassword can split on it.
     */
    public static String hashPassword(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(salt) + ":" + encoder.encodeToString(pbkdf2(password, salt));
    }

    /**
     * Derives a 256-bit key with HMAC-SHA256 and 65536 iterations; if the algorithm is
     * unavailable, the checked exception is rethrown as an unchecked one.
     */
    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256))
                    .getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Password hashing is not available", e);
        }
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    @Override
    public boolean isSystemUser() {
        return systemUser;
    }

    @Override
    public boolean checkPassword(String password) {
        // A user without a stored hash, such as the system user created without a password, and a
        // null or empty password both fail without any hashing.
        if (passwordHash == null || Strings.isNullOrEmpty(password)) {
            return false;
        }
        String[] saltHash = passwordHash.split(":");
        Base64.Decoder decoder = Base64.getDecoder();
        // Recomputes the key with the stored salt and compares it using MessageDigest.isEqual,
        // whose running time does not depend on where the bytes first differ.
        return MessageDigest.isEqual(decoder.decode(saltHash[1]), pbkdf2(password, decoder.decode(saltHash[0])));
    }

    @Override
    public Set<String> getRoleNames() {
        return roleNames;
    }
}
