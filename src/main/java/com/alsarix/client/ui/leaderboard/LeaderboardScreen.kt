package com.alsarix.client.ui.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.LeaderboardEntry
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.AppCard
import com.alsarix.client.ui.components.MemberAvatar
import com.alsarix.client.ui.components.RankBadge
import com.alsarix.client.ui.components.VipBadge
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** The leaderboard: member count, then the top buyers, points earners and referrers. */
@Composable
fun LeaderboardScreen(model: LeaderboardViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    val ui by model.ui.collectAsStateWithLifecycle()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.leaderboard_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.leaderboard_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(stringResource(R.string.leaderboard_anonymity_notice), style = MaterialTheme.typography.bodySmall)
        val board = ui.board
        if (board == null) {
            if (ui.isLoading) CircularProgressIndicator()
            ui.error?.let {
                Text(it, color = danger)
                OutlinedButton(remember(model) { LoadLeaderboardAction(model) }, content = retryButtonContent)
            }
            return@Column
        }
        AppCard {
            Text(stringResource(R.string.leaderboard_total_users, Formatters.count(board.totalUsers)), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.leaderboard_total_users_sub), style = MaterialTheme.typography.bodySmall)
        }
        Section(R.string.leaderboard_buyers, R.string.leaderboard_buyers_sub, R.string.leaderboard_value_orders, board.topBuyers)
        Section(R.string.leaderboard_points, R.string.leaderboard_points_sub, R.string.leaderboard_value_points, board.topPoints)
        Section(R.string.leaderboard_referrers, R.string.leaderboard_referrers_sub, R.string.leaderboard_value_invites, board.topReferrers)
    }
}

@Composable
private fun Section(title: Int, subtitle: Int, value: Int, entries: List<LeaderboardEntry>) {
    AppCard {
        Text(stringResource(title), fontWeight = FontWeight.SemiBold)
        Text(stringResource(subtitle), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (entries.isEmpty()) Text(stringResource(R.string.leaderboard_empty))
        entries.forEach { e ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("${e.position}", Modifier.width(28.dp), fontWeight = FontWeight.Bold)
                MemberAvatar(e.avatarKey, 32.dp, imageUrl = e.avatarUrl)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(e.name)
                        if (e.isVip) VipBadge(compact = true)
                    }
                    RankBadge(e.rankLabel, e.rankColor, tier = e.rankKey, compact = true)
                }
                Text(stringResource(value, Formatters.count(e.value)), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
