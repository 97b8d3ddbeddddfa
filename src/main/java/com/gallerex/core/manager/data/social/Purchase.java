package com.gallerex.core.manager.data.social;

/**
 * Base of the store's purchasable items (see Product).
 */
public class Purchase {
}
