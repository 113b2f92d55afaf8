/*
 * Data holder with four constructor values plus content, title, url and img, each starting empty.
 */
package cn.dallator.app.model

class SharedModel(val sharedName : String, val sharedImgResourceId : Int, val source : Int, val name : String) {
    var content : String = ""
    var title : String = ""
    var url : String = ""
    var img : String = ""
}
