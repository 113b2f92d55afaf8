package cn.dallator.app.model

/**
 * One province of the asset province.json, as Gson reads it:
 * {"name": "...", "cityList": [{"name": "...", "area": ["...", ...]}, ...]}.
 * A missing list reads as empty.
 */
class JsonBean {
    var name: String = ""
    var cityList: List<CityBean> = ArrayList()

    /**
     * A city and the names of its counties/districts (area may be empty).
     */
    class CityBean {
        var name: String = ""
        var area: List<String> = ArrayList()
    }
}
