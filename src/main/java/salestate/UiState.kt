package salestate

import kotlinx.coroutines.flow.MutableStateFlow

/** What the sale views show. */
interface UiState

/** A sale with its title; while active and with an end time, the time left counts down. */
data class CountdownState(val title: String, val isActive: Boolean, val endTime: Long?) : UiState

/** The current sale, which the sale views collect while attached; none (null) until a sale is set. */
object SaleStateSource {
    val state = MutableStateFlow<UiState?>(null)
}
