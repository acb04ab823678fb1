// Stand-in for Mod Menu's API entrypoint: the stand-in client's "modmenu" command asks each
// "modmenu" entrypoint for its config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
