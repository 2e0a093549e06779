/*
 * Draws the bottom composer of an open room from a ChatUiState and sends every user action back to
 * the ChatViewModel, keeping no state of its own. The draft, the edit or reply target and the
 * mention suggestions all come from the state. Typing goes to onDraft, a chip to pickMention, the
 * banner's cross to cancelEdit or cancelReply, and the button to send. Banner is the private
 * helper that draws the edit and reply strip.
 */
package com.alsarix.client.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alsarix.client.R

/**
 * The message field of a room: the edit or reply banner, @-mention suggestions, and the text field
 * with its send button. Sending is open while [ChatUiState.canSend] holds (an edit only needs text).
 */
@Composable
fun Composer(state: ChatUiState, model: ChatViewModel) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // Read once into locals so the when below can smart-cast them, and so the send button can
        // check editing as well.
        val editing = state.editing
        val replying = state.replyingTo
        // Editing wins over replying: if both are set, only the edit banner shows, with the
        // message being edited as its body.
        when {
            editing != null -> Banner(stringResource(R.string.community_edit_title), editing.body, model::cancelEdit)
            replying != null -> Banner(
                stringResource(R.string.community_replying_to, replying.author),
                replying.body,
                model::cancelReply,
            )
        }
        // The chip row is left out entirely when there are no suggestions, so it takes no space.
        if (state.mentionSuggestions.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(bottom = 6.dp)) {
                // Each chip shows the name with an @ but passes the bare name to pickMention.
                items(state.mentionSuggestions) { name ->
                    Text(
                        "@$name",
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                            .clickable { model.pickMention(name) }
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field is fully controlled: it shows state.draft and hands every keystroke to
            // onDraft, so the text changes only once the model updates the state. It grows to four
            // lines and then scrolls.
            OutlinedTextField(
                value = state.draft,
                onValueChange = model::onDraft,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.community_hint)) },
                maxLines = 4,
                shape = RoundedCornerShape(18.dp),
            )
            // An edit only needs non-blank text, while a new message needs canSend, which also
            // checks write access, posting blocks and slow mode. Either way a blank draft disables
            // the button.
            IconButton(
                onClick = model::send,
                enabled = if (editing != null) state.draft.isNotBlank() else state.canSend,
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.community_send))
            }
        }
    }
}

/**
 * One strip of context above the field: a coloured title, the quoted body cut to one line with an
 * ellipsis, and a cancel button that calls onCancel.
 */
@Composable
private fun Banner(title: String, body: String, onCancel: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        IconButton(onClick = onCancel) { Icon(Icons.Filled.Close, stringResource(R.string.cancel)) }
    }
}
