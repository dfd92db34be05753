/*
 * Declares a class implementing Signer that adds no members of its own.
 */
package com.alveto.helper;

import com.alveto.core.Signer;

public class SigningHelper implements Signer {
}
