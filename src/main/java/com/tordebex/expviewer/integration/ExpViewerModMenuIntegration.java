/*
 * Gives Mod Menu a factory that builds ExpViewerConfigScreen through its constructor, receiving
 * the parent screen Mod Menu supplies.
 */
package com.tordebex.expviewer.integration;

import com.tordebex.expviewer.config.ExpViewerConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ExpViewerModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ExpViewerConfigScreen::new;
    }
}
