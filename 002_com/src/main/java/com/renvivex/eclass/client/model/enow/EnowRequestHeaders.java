package com.renvivex.eclass.client.model.enow;

import java.util.LinkedHashMap;

/**
 * The headers of an ENow page's request, as the page sent them; the answer carries them back
 * unchanged.
 */
public class EnowRequestHeaders extends LinkedHashMap<String, Object> {
}
