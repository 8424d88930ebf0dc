/*
 * Package-private class with no members and no behaviour of its own.
 */
package com.dratetro.plaf;

class AvidScrollBarUI$1 {
}
