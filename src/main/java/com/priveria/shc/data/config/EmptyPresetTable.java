/*
 * Adds nothing to PtzPresetBase; its buffer stays null until setData.
 */
package com.priveria.shc.data.config;

public class EmptyPresetTable extends PtzPresetBase {
}
