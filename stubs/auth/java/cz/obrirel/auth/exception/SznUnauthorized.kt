// Stand-in for the sign-in library's (cz.obrirel.auth) authorization exceptions. Both are
// IOExceptions, so an authorized OkHttp client's execute() throws them as they are.
package cz.obrirel.auth.exception

import java.io.IOException

/** The server answered 401 to a request made for the account. */
class SznRequestUnauthorized(message: String) : IOException(message)

/** The account is not stored or its sign-in is no longer valid, so no request was sent. */
class SznAccountUnauthorizedException(message: String) : IOException(message)
