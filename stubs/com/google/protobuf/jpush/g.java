/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * ExtensionRegistryLite. Wraps com.google.protobuf.ExtensionRegistryLite from protobuf-java.
 */
package com.google.protobuf.jpush;

import com.google.protobuf.ExtensionRegistryLite;

public final class g {
    final ExtensionRegistryLite registry;

    public g(ExtensionRegistryLite registry) {
        this.registry = registry;
    }
}
