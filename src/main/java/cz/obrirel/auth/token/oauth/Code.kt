/*
 * Holds an authorization code paired with its state value, both strings.
 */
package cz.obrirel.auth.token.oauth

internal data class Code(
	val code: String,
	val state: String
)
