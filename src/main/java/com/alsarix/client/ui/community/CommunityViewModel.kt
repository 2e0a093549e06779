package com.alsarix.client.ui.community

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alsarix.client.R
import com.alsarix.client.data.local.AppPreferences
import com.alsarix.client.data.local.RoomSort
import com.alsarix.client.data.model.BlockedMember
import com.alsarix.client.data.model.CommunityRoom
import com.alsarix.client.data.remote.ApiException
import com.alsarix.client.data.repository.AccountRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/** Текст ошибки для пользователя: сообщение API, иначе сообщение исключения,
 *  иначе общая строка «неизвестная ошибка». */
fun Throwable.userMessage(context: Context): String =
    (this as? ApiException)?.displayMessage
        ?: message
        ?: context.getString(R.string.common_unknown_error)

/**
 * Экран сообщества: состояние вступления (правила и ник), список комнат,
 * @-упоминания, онлайн и заблокированные участники. Данные берутся из
 * [AccountRepository], локальные настройки комнат — из [AppPreferences].
 */
class CommunityViewModel(
    application: Application,
    private val account: AccountRepository,
    private val prefs: AppPreferences,
) : AndroidViewModel(application) {

    private val _ui = MutableStateFlow(CommunityUiState())
    val ui: StateFlow<CommunityUiState> = _ui.asStateFlow()

    /**
     * Пока экран открыт, раз в [ROOMS_POLL_MS] перезапрашиваем список комнат —
     * так новые сообщения/ответы всплывают без закрытия вкладки. Лоадера на
     * каждый тик нет: [loadRooms] не трогает isLoading.
     */
    private var pollJob: Job? = null

    private companion object {
        const val ROOMS_POLL_MS = 20_000L
    }

    init {
        refresh()
        // Замьюченные комнаты, режим сортировки и ручной порядок — из
        // локальных настроек.
        viewModelScope.launch {
            // combine emits only after all three flows have emitted at least once, then on every
            // change of any of them.
            combine(prefs.mutedRooms, prefs.roomSort, prefs.roomOrder) { m, s, o -> Triple(m, s, o) }
                .collect { (m, s, o) ->
                    _ui.update { it.copy(mutedRooms = m, roomSort = s, manualOrder = o) }
                }
        }
    }

    /** Переключает сохраняемый локально mute комнаты. */
    fun toggleMute(roomId: String) {
        viewModelScope.launch { prefs.toggleMutedRoom(roomId) }
    }

    /** Меняет сортировку. Переход в [RoomSort.MANUAL] без сохранённого порядка
     *  сохраняет текущий визуальный порядок как стартовый. */
    fun setSort(sort: RoomSort) {
        viewModelScope.launch {
            if (sort == RoomSort.MANUAL && _ui.value.manualOrder.isEmpty()) {
                val current = _ui.value.visibleRooms.map(CommunityRoom::id)
                // The order is saved before the sort mode, so MANUAL is never applied with an
                // empty order.
                prefs.setRoomOrder(current)
            }
            prefs.setRoomSort(sort)
        }
    }

    /** Вкл/выкл перетаскивание (ручной режим). */
    fun setReordering(active: Boolean) {
        _ui.update { it.copy(reordering = active) }
    }

    /** Двигает комнату на [delta] позиций и сохраняет ручной порядок
     *  (переключая сортировку на [RoomSort.MANUAL]). */
    fun moveRoom(roomId: String, delta: Int) {
        val ids = _ui.value.visibleRooms.map(CommunityRoom::id).toMutableList()
        val from = ids.indexOf(roomId)
        if (from < 0) return
        // The target is clamped to the list, e.g. 5 rooms, from 1, delta -3 gives 0; a move past
        // either end stops there, and no move saves nothing.
        val to = (from + delta).coerceIn(0, ids.lastIndex)
        if (from == to) return
        ids.removeAt(from)
        ids.add(to, roomId)
        viewModelScope.launch {
            prefs.setRoomOrder(ids)
            // Switches to MANUAL only when needed, avoiding a redundant preference write.
            if (_ui.value.roomSort != RoomSort.MANUAL) prefs.setRoomSort(RoomSort.MANUAL)
        }
    }

    fun refresh() {
        // The flag is set before the coroutine starts, so the loader appears at once.
        _ui.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            account.communityState()
                .onSuccess { state ->
                    _ui.update {
                        it.copy(
                            isLoading = false,
                            state = state,
                            // Не перетираем уже набранный черновик ника.
                            nameDraft = it.nameDraft.ifBlank { state.name.orEmpty() },
                        )
                    }
                    // Пока не вступили или не выбран ник, комнаты не подгружаем.
                    if (state.accepted && !state.needsName) loadRooms()
                }
                .onFailure { t ->
                    _ui.update {
                        it.copy(
                            isLoading = false,
                            error = t.userMessage(getApplication()),
                        )
                    }
                }
        }
    }

    /** Обновляет только список комнат (ручной pull-to-refresh, без
     *  полной перезагрузки состояния вступления). */
    fun refreshRooms() {
        viewModelScope.launch { loadRooms() }
    }

    /** Подгружает комнаты, @-упоминания, онлайн и блокировки — общий шаг и для
     *  [refresh], и для опроса [pollJob]. Ошибки подгрузки не валят экран. */
    private suspend fun loadRooms() {
        account.communityRooms()
            .onSuccess { rooms -> _ui.update { it.copy(rooms = rooms, error = null) } }
            .onFailure { t ->
                // Ошибку показываем, только если комнат ещё нет.
                _ui.update {
                    // On failure the old list stays on screen with no banner; the banner only
                    // shows when there is nothing to show.
                    if (it.rooms.isEmpty()) it.copy(error = t.userMessage(getApplication())) else it
                }
            }
        // @-упоминания и онлайн молча: не критично для чата.
        account.communityMentions().onSuccess { mentions -> _ui.update { it.copy(mentions = mentions) } }
        account.communityOnline().onSuccess { presence -> _ui.update { it.copy(online = presence) } }
        // Кого мы заблокировали.
        account.communityMyBlocks().onSuccess { blocked ->
            _ui.update { it.copy(blockedNames = blocked.mapTo(HashSet(), BlockedMember::name)) }
        }
    }

    /** Блокирует/разблокирует автора [name] и сразу пересобирает ленту. */
    fun toggleBlock(name: String) {
        // Block versus unblock is decided from the set as it was when tapped, so the same value
        // picks the call and the local set update.
        val currentlyBlocked = name in _ui.value.blockedNames
        viewModelScope.launch {
            val result = if (currentlyBlocked) account.unblockCommunityMember(name)
                         else account.blockCommunityMember(name)
            result.onSuccess {
                // Закрываем карточку участника и сразу обновляем список блокировок.
                _ui.update {
                    it.copy(
                        viewingName = null, viewing = null,
                        blockedNames = if (currentlyBlocked) it.blockedNames - name else it.blockedNames + name,
                    )
                }
                loadRooms()
            }.onFailure { t -> _ui.update { it.copy(viewingError = t.userMessage(getApplication())) } }
        }
    }

    /** Показать/скрыть себя в «Онлайн». */
    fun setPresenceVisible(visible: Boolean) {
        viewModelScope.launch {
            account.setCommunityPresence(visible).onSuccess {
                // Only the visible flag changes locally; loadRooms then reloads the full online
                // list.
                _ui.update { it.copy(online = it.online.copy(visible = visible)) }
                loadRooms() // обновляем список онлайн сразу, с учётом нового флага
            }
        }
    }

    /** Автообновление — только после вступления и выбора ника
     *  (иначе опрашивать нечего). См. [pollJob]. */
    fun startPolling() {
        // Stops a second loop from starting while one still runs.
        if (pollJob?.isActive == true) return
        val state = _ui.value.state
        // A null state also returns here, so polling never starts before refresh has succeeded.
        if (state?.accepted != true || state.needsName) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first poll runs ROOMS_POLL_MS after start; refresh
                // or join has already loaded the rooms.
                delay(ROOMS_POLL_MS)
                loadRooms()
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        // Clearing the reference lets startPolling start a new loop later.
        pollJob = null
    }

    /**
     * The nick is capped at 24 characters, and any old error is cleared while typing.
     */
    fun onName(value: String) = _ui.update { it.copy(nameDraft = value.take(24), error = null) }

    fun setRulesAccepted(value: Boolean) = _ui.update { it.copy(rulesAccepted = value) }

    fun join() {
        val current = _ui.value
        if (!current.canJoin) return
        _ui.update { it.copy(isJoining = true, error = null) }
        viewModelScope.launch {
            // Введённый ник передаём, только если сервер его просит
            // (needsName); иначе отправляем null.
            val providedName = current.nameDraft.trim().takeIf { current.state?.needsName == true }
            account.joinCommunity(providedName)
                .onSuccess { state ->
                    _ui.update { it.copy(isJoining = false, state = state) }
                    loadRooms()
                }
                .onFailure { t ->
                    _ui.update { it.copy(isJoining = false, error = t.userMessage(getApplication())) }
                }
        }
    }

    /** Открывает карточку участника по нику. */
    fun openMember(name: String) {
        _ui.update { it.copy(viewingName = name, viewing = null, viewingError = null) }
        viewModelScope.launch {
            account.communityMember(name)
                .onSuccess { member ->
                    // Could have been dismissed or a different member opened meanwhile.
                    _ui.update { if (it.viewingName == name) it.copy(viewing = member) else it }
                }
                .onFailure { t ->
                    _ui.update {
                        if (it.viewingName == name) it.copy(viewingError = t.userMessage(getApplication()))
                        else it
                    }
                }
        }
    }

    /** Закрывает карточку участника. */
    fun dismissMember() = _ui.update { it.copy(viewingName = null, viewing = null, viewingError = null) }

    /** Снимает ошибку верхнего баннера (после показа). */
    fun dismissError() = _ui.update { it.copy(error = null) }

    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }
}
