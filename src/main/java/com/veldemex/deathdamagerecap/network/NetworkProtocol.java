/*
 * Decides whether the mod on the other side of a connection speaks the same recap protocol. It
 * looks up the remote mod's version string in a fixed table that maps mod versions to protocol
 * numbers. It then compares the result with CURRENT_PROTOCOL and wraps the outcome and a readable
 * reason in a Compatibility value.
 */
package com.veldemex.deathdamagerecap.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class NetworkProtocol {
    public static final int CURRENT_PROTOCOL = 2;
    public static final int RECAP_MESSAGE_ID = 0;

    /**
     * Read-only once the static block builds it; a version with no entry maps to no protocol at
     * all.
     */
    private static final Map<String, Integer> PROTOCOL_BY_MOD_VERSION;

    static {
        Map<String, Integer> versions = new HashMap<>();
        versions.put("1.0.0", CURRENT_PROTOCOL);
        PROTOCOL_BY_MOD_VERSION = Collections.unmodifiableMap(versions);
    }

    private NetworkProtocol() {
    }

    public static Compatibility checkRemote(Map<String, String> remoteModVersions, String modId) {
        Objects.requireNonNull(remoteModVersions, "remoteModVersions");
        Objects.requireNonNull(modId, "modId");
        String remoteVersion = remoteModVersions.get(modId);
        // The remote side reports no version for this mod id, which is treated as the mod being
        // absent there.
        if (remoteVersion == null) {
            return Compatibility.incompatible("Damage Recap is required on both client and server.");
        }
        Integer remoteProtocol = PROTOCOL_BY_MOD_VERSION.get(remoteVersion);
        // Unknown version strings and known ones on another protocol both fail here. For example,
        // remote "1.0.0" maps to 2 and passes, while "1.1.0" maps to null and is rejected.
        if (remoteProtocol == null || remoteProtocol != CURRENT_PROTOCOL) {
            return Compatibility.incompatible("Incompatible Damage Recap version "
                + remoteVersion
                + "; protocol "
                + CURRENT_PROTOCOL
                + " is required.");
        }
        return Compatibility.compatible();
    }

    public static Integer protocolForModVersion(String modVersion) {
        return PROTOCOL_BY_MOD_VERSION.get(modVersion);
    }

    public static final class Compatibility {
        private final boolean compatible;
        private final String reason;

        private Compatibility(boolean compatible, String reason) {
            this.compatible = compatible;
            this.reason = reason;
        }

        public static Compatibility compatible() {
            return new Compatibility(true, "");
        }

        public static Compatibility incompatible(String reason) {
            return new Compatibility(false, Objects.requireNonNull(reason, "reason"));
        }

        public boolean isCompatible() {
            return compatible;
        }

        public String getReason() {
            return reason;
        }
    }
}
