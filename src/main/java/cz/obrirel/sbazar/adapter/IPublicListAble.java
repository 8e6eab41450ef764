/*
 * Declares no methods, so implementing it only marks a type.
 */
package cz.obrirel.sbazar.adapter;

public interface IPublicListAble {

}
