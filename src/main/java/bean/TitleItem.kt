package bean

/**
 * A title of the cutout-background panel's strip: its key ([title]), the label it shows ([name])
 * and the list it opens ([type]).
 */
class TitleItem(var type: Int) {
    var title: String? = null
    var name: String? = null
}
