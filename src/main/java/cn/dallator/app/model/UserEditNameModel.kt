/*
 * Mutable holder for four name-related strings, each defaulting to empty.
 */
package cn.dallator.app.model

class UserEditNameModel(var name : String = "", var shortName : String = "", var surName : String = "", var honorificTitle : String = "") {

}
