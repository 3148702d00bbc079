/*
 * Struct whose items list starts empty and untyped, not null.
 */
package app.identity;

import app.deviceid.Struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A struct that holds a list of items.
 */
public final class Bundle2 implements Struct {
    public List items = new ArrayList();
}
