/*
 * Publishes a search keyword by writing it to the search view model's query value.
 */
package app.ringtone

class SendKeywordCoroutine(private val searchViewModel: SearchViewModel, private val keyword: String) {
    fun run() {
        searchViewModel.query.value = keyword
    }
}
