/*
 * Empty abstract base that gives data modules EventBusOwner's event bus.
 */
package com.gallerex.core.manager.data;

import com.gallerex.core.EventBusOwner;

abstract public class DataModule extends EventBusOwner {
}
