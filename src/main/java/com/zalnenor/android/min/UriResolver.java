package com.zalnenor.android.min;

import java.net.URI;
import java.net.URISyntaxException;

public interface UriResolver {

    /**
     * Builds a URI from the given URL string and context, or throws on bad syntax.
     */
    URI resolve(String url, ResolverContext context) throws URISyntaxException;

}
