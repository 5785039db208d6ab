/*
 * Rhino module provider that answers require ids from the given AppScripts rather than from files
 * or URLs. loadFromUri always returns null, so every module comes from the fallback lookup.
 */
package com.prirero.android.appscripts;

import com.prirero.android.models.AppScripts;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProviderBase;

/**
 * Serves require(id) the source of the app scripts' module of that id.
 */
public class AppScriptsModuleProvider extends ModuleSourceProviderBase {

    private static final long serialVersionUID = 1L;

    /**
     * Base URI of every module. A module's own URI is appscripts:/ followed by its id, for example
     * appscripts:/util for the id util.
     */
    private static final URI BASE = URI.create("appscripts:/");

    private final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    protected ModuleSource loadFromFallbackLocations(String moduleId, Object validator) throws URISyntaxException {
        String source = appScripts.getModuleSource(moduleId);
        // A null source means there is no module with this id, and returning null reports it as
        // not found.
        if (source == null) {
            return null;
        }
        // Below the base, so that a sandboxed require accepts the module.
        return new ModuleSource(new StringReader(source), null, new URI("appscripts", null, "/" + moduleId, null), BASE, null);
    }

    @Override
    protected ModuleSource loadFromUri(URI uri, URI base, Object validator) {
        return null;
    }
}
