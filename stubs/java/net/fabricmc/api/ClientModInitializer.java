// Stand-in for Fabric Loader's client entrypoint type: the launcher calls it for every "client"
// entrypoint named in a fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
