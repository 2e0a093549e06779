/*
 * Declares the client's HTTP contract as a Retrofit interface. Retrofit generates the
 * implementation at runtime and maps each suspend method to one relative endpoint path. Every
 * method returns a Retrofit Response that wraps an ApiEnvelope of the payload DTO. A non-2xx
 * status therefore comes back as a value to inspect, while transport and parsing failures throw.
 * Inputs travel as JSON bodies, path segments, optional query values or multipart parts. Several
 * flows span more than one call, such as uploading a receipt against a payment or top-up id, or
 * joining a game and then rolling and playing against a match id.
 */
package com.alsarix.client.data.remote

import com.alsarix.client.data.remote.dto.AccountDto
import com.alsarix.client.data.remote.dto.ActiveServiceDto
import com.alsarix.client.data.remote.dto.ApiEnvelope
import com.alsarix.client.data.remote.dto.AutoRenewRequest
import com.alsarix.client.data.remote.dto.AutoRenewResultDto
import com.alsarix.client.data.remote.dto.AvatarResultDto
import com.alsarix.client.data.remote.dto.BlockedMemberDto
import com.alsarix.client.data.remote.dto.BootstrapDto
import com.alsarix.client.data.remote.dto.BuyVipRequest
import com.alsarix.client.data.remote.dto.ChangePasswordRequest
import com.alsarix.client.data.remote.dto.CheckoutRequest
import com.alsarix.client.data.remote.dto.CheckoutResultDto
import com.alsarix.client.data.remote.dto.ClaimTrialRequest
import com.alsarix.client.data.remote.dto.CommunityMemberDto
import com.alsarix.client.data.remote.dto.CommunityMentionDto
import com.alsarix.client.data.remote.dto.CommunityMessageDto
import com.alsarix.client.data.remote.dto.CommunityMessagePageDto
import com.alsarix.client.data.remote.dto.CommunityPostDto
import com.alsarix.client.data.remote.dto.CommunityRoomDto
import com.alsarix.client.data.remote.dto.CommunityStateDto
import com.alsarix.client.data.remote.dto.CommunitySyncDto
import com.alsarix.client.data.remote.dto.CommunityUnreadDto
import com.alsarix.client.data.remote.dto.CosmeticCatalogueDto
import com.alsarix.client.data.remote.dto.CountDto
import com.alsarix.client.data.remote.dto.CouponPreviewDto
import com.alsarix.client.data.remote.dto.CouponPreviewRequest
import com.alsarix.client.data.remote.dto.CrashBetPlacedDto
import com.alsarix.client.data.remote.dto.CrashCashOutDto
import com.alsarix.client.data.remote.dto.CrashConfigDto
import com.alsarix.client.data.remote.dto.CrashHistoryDto
import com.alsarix.client.data.remote.dto.CrashLeaderDto
import com.alsarix.client.data.remote.dto.CrashStateDto
import com.alsarix.client.data.remote.dto.CreateTicketRequest
import com.alsarix.client.data.remote.dto.DeliverableServicesDto
import com.alsarix.client.data.remote.dto.DropBallRequest
import com.alsarix.client.data.remote.dto.EditCommunityMessageRequest
import com.alsarix.client.data.remote.dto.EquippedDto
import com.alsarix.client.data.remote.dto.FreeConfigDto
import com.alsarix.client.data.remote.dto.GameLeaderRowDto
import com.alsarix.client.data.remote.dto.GameMatchDto
import com.alsarix.client.data.remote.dto.GameProfileDto
import com.alsarix.client.data.remote.dto.GiftVipRequest
import com.alsarix.client.data.remote.dto.GiftVipResultDto
import com.alsarix.client.data.remote.dto.GuessWordRequest
import com.alsarix.client.data.remote.dto.HomeDto
import com.alsarix.client.data.remote.dto.InviteFamilyRequest
import com.alsarix.client.data.remote.dto.JoinCommunityRequest
import com.alsarix.client.data.remote.dto.JoinGameRequest
import com.alsarix.client.data.remote.dto.LeaderboardDto
import com.alsarix.client.data.remote.dto.LoginRequest
import com.alsarix.client.data.remote.dto.NotificationPageDto
import com.alsarix.client.data.remote.dto.OnlineDto
import com.alsarix.client.data.remote.dto.OrderDto
import com.alsarix.client.data.remote.dto.PageDto
import com.alsarix.client.data.remote.dto.PaymentDto
import com.alsarix.client.data.remote.dto.PickLetterRequest
import com.alsarix.client.data.remote.dto.PlaceCrashBetRequest
import com.alsarix.client.data.remote.dto.PlanDto
import com.alsarix.client.data.remote.dto.PlayMoveRequest
import com.alsarix.client.data.remote.dto.PlinkoConfigDto
import com.alsarix.client.data.remote.dto.PlinkoDropDto
import com.alsarix.client.data.remote.dto.PlinkoRoundDto
import com.alsarix.client.data.remote.dto.PlinkoSeedDto
import com.alsarix.client.data.remote.dto.PointsSummaryDto
import com.alsarix.client.data.remote.dto.PresenceRequest
import com.alsarix.client.data.remote.dto.PrizeCouponDto
import com.alsarix.client.data.remote.dto.QueueWordDuelRequest
import com.alsarix.client.data.remote.dto.ReactRequest
import com.alsarix.client.data.remote.dto.ReactionPaletteDto
import com.alsarix.client.data.remote.dto.ReactionResultDto
import com.alsarix.client.data.remote.dto.ReceiptResultDto
import com.alsarix.client.data.remote.dto.RedeemPointsRequest
import com.alsarix.client.data.remote.dto.RedeemResultDto
import com.alsarix.client.data.remote.dto.ReferralDto
import com.alsarix.client.data.remote.dto.RefreshRequest
import com.alsarix.client.data.remote.dto.RegisterRequest
import com.alsarix.client.data.remote.dto.RenewServiceRequest
import com.alsarix.client.data.remote.dto.ReplyTicketRequest
import com.alsarix.client.data.remote.dto.ReportMessageRequest
import com.alsarix.client.data.remote.dto.RotateSeedRequest
import com.alsarix.client.data.remote.dto.SendCommunityMessageRequest
import com.alsarix.client.data.remote.dto.SendStickerRequest
import com.alsarix.client.data.remote.dto.ServiceDto
import com.alsarix.client.data.remote.dto.ServiceSummaryDto
import com.alsarix.client.data.remote.dto.SessionDto
import com.alsarix.client.data.remote.dto.SpinResultDto
import com.alsarix.client.data.remote.dto.SpinStatusDto
import com.alsarix.client.data.remote.dto.StaffBlockRequest
import com.alsarix.client.data.remote.dto.StaffPinRequest
import com.alsarix.client.data.remote.dto.StartWordRoundRequest
import com.alsarix.client.data.remote.dto.StreakClaimDto
import com.alsarix.client.data.remote.dto.StreakStateDto
import com.alsarix.client.data.remote.dto.SuspendResultDto
import com.alsarix.client.data.remote.dto.TicketDto
import com.alsarix.client.data.remote.dto.TopUpRequest
import com.alsarix.client.data.remote.dto.TopUpResultDto
import com.alsarix.client.data.remote.dto.TrialClaimDto
import com.alsarix.client.data.remote.dto.TrialStatusDto
import com.alsarix.client.data.remote.dto.TwoFactorRequest
import com.alsarix.client.data.remote.dto.UpdateProfileRequest
import com.alsarix.client.data.remote.dto.VipFamilyDto
import com.alsarix.client.data.remote.dto.VipInvitationDto
import com.alsarix.client.data.remote.dto.VipOfferDto
import com.alsarix.client.data.remote.dto.VipStatusDto
import com.alsarix.client.data.remote.dto.WalletDetailDto
import com.alsarix.client.data.remote.dto.WelcomeGiftDto
import com.alsarix.client.data.remote.dto.WordConfigDto
import com.alsarix.client.data.remote.dto.WordDuelDto
import com.alsarix.client.data.remote.dto.WordHistoryDto
import com.alsarix.client.data.remote.dto.WordRoundDto

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * No path starts with a slash, so Retrofit resolves each one against the base URL's path instead
 * of its host root, and that base URL must end with a slash. Callers should check isSuccessful
 * before reading body(). On an error status body() is null and the server's reply sits in
 * errorBody(). A nullable query or part argument passed as null is left out of the request
 * entirely.
 */
interface AppApi {
    // ---- public bootstrap --------------------------------------------------
    @GET("api/v1/app/bootstrap") suspend fun bootstrap(): Response<ApiEnvelope<BootstrapDto>>
    /**
     * Returns the same FreeConfigDto list shape as emergencyConfigs below, so one mapping can
     * serve both lists.
     */
    @GET("api/v1/app/free-configs") suspend fun freeConfigs(): Response<ApiEnvelope<List<FreeConfigDto>>>
    /**
     * Same payload shape as freeConfigs, but read from the vip branch of the path.
     */
    @GET("api/v1/app/vip/emergency-configs")
    suspend fun emergencyConfigs(): Response<ApiEnvelope<List<FreeConfigDto>>>

    // ---- auth ---------------------------------------------------------------
    @POST("api/v1/app/auth/register") suspend fun register(@Body body: RegisterRequest): Response<ApiEnvelope<SessionDto>>
    /**
     * Yields the same SessionDto as register and loginTwoFactor, so code that stores a session can
     * treat all three results alike.
     */
    @POST("api/v1/app/auth/login") suspend fun login(@Body body: LoginRequest): Response<ApiEnvelope<SessionDto>>
    /** Completes a two-factor login. */
    @POST("api/v1/app/auth/login/2fa")
    suspend fun loginTwoFactor(@Body body: TwoFactorRequest): Response<ApiEnvelope<SessionDto>>
    /**
     * Sends a RefreshRequest and receives a fresh SessionDto, the same shape the login calls
     * return.
     */
    @POST("api/v1/app/auth/refresh") suspend fun refresh(@Body body: RefreshRequest): Response<ApiEnvelope<SessionDto>>
    /**
     * Posts the same RefreshRequest type that refresh uses and gets an envelope of Unit back.
     * Success can only be read from the HTTP status and the envelope itself.
     */
    @POST("api/v1/app/auth/logout") suspend fun logout(@Body body: RefreshRequest): Response<ApiEnvelope<Unit>>

    // ---- account -------------------------------------------------------------
    @GET("api/v1/app/me") suspend fun me(): Response<ApiEnvelope<AccountDto>>
    /**
     * Uses POST on the same path that me() reads with GET. It returns the updated AccountDto, so a
     * caller can replace its copy without a second fetch.
     */
    @POST("api/v1/app/me") suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<ApiEnvelope<AccountDto>>
    /**
     * This is the one path here outside the api/v1/app prefix. Its result is a map of named
     * booleans rather than a typed DTO, so callers look up the flag they need by key.
     */
    @POST("api/v1/auth/password/change")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<ApiEnvelope<Map<String, Boolean>>>

    /** Uploads an image as the account avatar. */
    @Multipart
    @POST("api/v1/app/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): Response<ApiEnvelope<AvatarResultDto>>

    /** Removes the current avatar. */
    @DELETE("api/v1/app/me/avatar")
    suspend fun deleteAvatar(): Response<ApiEnvelope<AvatarResultDto>>

    /**
     * Reads the welcome gift. Dismissing it is a separate POST under the same api/v1/app/welcome
     * prefix.
     */
    @GET("api/v1/app/welcome") suspend fun welcomeGift(): Response<ApiEnvelope<WelcomeGiftDto>>
    /**
     * Sends no body and yields an envelope of Unit, so the outcome is known only from status and
     * envelope.
     */
    @POST("api/v1/app/welcome/dismiss") suspend fun dismissWelcomeGift(): Response<ApiEnvelope<Unit>>

    // ---- home ------------------------------------------------------------------
    @GET("api/v1/app/home") suspend fun home(): Response<ApiEnvelope<HomeDto>>
    /**
     * Returns only what is currently worn. The full set of items comes from cosmetics() below.
     */
    @GET("api/v1/app/cosmetics/equipped")
    suspend fun equippedCosmetics(): Response<ApiEnvelope<EquippedDto>>
    /**
     * The catalogue holds the ids that buyCosmetic and equipCosmetic expect in their path.
     */
    @GET("api/v1/app/cosmetics") suspend fun cosmetics(): Response<ApiEnvelope<CosmeticCatalogueDto>>
    /**
     * Buying sends the cosmetic id in the path and no body. The reply is an untyped map, so any
     * field a caller needs must be read by key and cast.
     */
    @POST("api/v1/app/cosmetics/{id}/buy")
    suspend fun buyCosmetic(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Equips by cosmetic id. Undoing it goes through unequipCosmetic, which is keyed by slot kind
     * instead of id, so the caller must know the slot.
     */
    @POST("api/v1/app/cosmetics/{id}/equip")
    suspend fun equipCosmetic(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>
    /** Path segment is the cosmetic slot. */
    @DELETE("api/v1/app/cosmetics/equipped/{kind}")
    suspend fun unequipCosmetic(@Path("kind") kind: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Shares the api/v1/app/spin path with spin() and differs only by method: GET reads status,
     * POST performs a spin.
     */
    @GET("api/v1/app/spin") suspend fun spinStatus(): Response<ApiEnvelope<SpinStatusDto>>
    /**
     * Prize coupons arrive as one plain list with no cursor, unlike the paged orders and tickets
     * calls.
     */
    @GET("api/v1/app/spin/coupons") suspend fun spinCoupons(): Response<ApiEnvelope<List<PrizeCouponDto>>>
    /**
     * A bodyless POST. Each invocation, a retry included, sends a new spin request to the server.
     */
    @POST("api/v1/app/spin") suspend fun spin(): Response<ApiEnvelope<SpinResultDto>>
    /**
     * Points are read here and spent through redeemPoints below. Only the redemption call returns
     * a RedeemResultDto.
     */
    @GET("api/v1/app/points") suspend fun points(): Response<ApiEnvelope<PointsSummaryDto>>
    /**
     * What to redeem travels in the RedeemPointsRequest body. The path carries no id.
     */
    @POST("api/v1/app/points/redeem")
    suspend fun redeemPoints(@Body body: RedeemPointsRequest): Response<ApiEnvelope<RedeemResultDto>>

    // ---- wallet ------------------------------------------------------------------
    @GET("api/v1/app/wallet") suspend fun wallet(): Response<ApiEnvelope<WalletDetailDto>>
    /**
     * Opens a top-up. The receipt for a top-up is then posted with submitTopUpReceipt, which takes
     * an id in its path.
     */
    @POST("api/v1/app/wallet/topup") suspend fun requestTopUp(@Body body: TopUpRequest): Response<ApiEnvelope<TopUpResultDto>>
    /**
     * Multipart upload. The file is an unnamed MultipartBody.Part, so it must already carry its
     * own form name and content type. The two text parts are optional, and a null one is omitted.
     * For example, passing only the file sends a body with one part. The reply is an untyped map.
     */
    @Multipart
    @POST("api/v1/app/wallet/topup/{id}/receipt")
    suspend fun submitTopUpReceipt(
        @Path("id") id: String,
        @Part file: MultipartBody.Part,
        @Part("bankTrackingNumber") bankTrackingNumber: RequestBody? = null,
        @Part("payerCardLast4") payerCardLast4: RequestBody? = null,
    ): Response<ApiEnvelope<Map<String, Any>>>

    // ---- plans -------------------------------------------------------------------
    @GET("api/v1/app/plans") suspend fun plans(): Response<ApiEnvelope<List<PlanDto>>>
    /**
     * Coupon preview is its own POST, apart from checkout below, and returns a CouponPreviewDto
     * for the request it is given.
     */
    @POST("api/v1/app/coupon/preview") suspend fun previewCoupon(@Body body: CouponPreviewRequest): Response<ApiEnvelope<CouponPreviewDto>>
    /**
     * Checkout posts to the path that orders() reads with GET. renewService returns the same
     * CheckoutResultDto, so both results can share handling.
     */
    @POST("api/v1/app/orders") suspend fun checkout(@Body body: CheckoutRequest): Response<ApiEnvelope<CheckoutResultDto>>

    // ---- payments ------------------------------------------------------------------
    @GET("api/v1/app/payments/{id}") suspend fun payment(@Path("id") id: String): Response<ApiEnvelope<PaymentDto>>
    /**
     * Same multipart shape as submitTopUpReceipt plus an optional payerName part, and null parts
     * are omitted in the same way. Unlike the top-up variant it returns a typed ReceiptResultDto.
     */
    @Multipart
    @POST("api/v1/app/payments/{id}/receipt")
    suspend fun submitReceipt(
        @Path("id") id: String,
        @Part file: MultipartBody.Part,
        @Part("bankTrackingNumber") bankTrackingNumber: RequestBody? = null,
        @Part("payerCardLast4") payerCardLast4: RequestBody? = null,
        @Part("payerName") payerName: RequestBody? = null,
    ): Response<ApiEnvelope<ReceiptResultDto>>

    // ---- orders --------------------------------------------------------------------
    @GET("api/v1/app/orders") suspend fun orders(@Query("cursor") cursor: String? = null): Response<ApiEnvelope<PageDto<OrderDto>>>

    // ---- services ------------------------------------------------------------------
    @GET("api/v1/app/services/active") suspend fun activeService(): Response<ApiEnvelope<ActiveServiceDto>>
    /**
     * Returns summary DTOs. The full ServiceDto for one service needs the separate service(id)
     * call below.
     */
    @GET("api/v1/app/services") suspend fun services(): Response<ApiEnvelope<List<ServiceSummaryDto>>>
    /**
     * The id is placed as a path segment after services/. The literal active and deliverable paths
     * are separate methods.
     */
    @GET("api/v1/app/services/{id}") suspend fun service(@Path("id") id: String): Response<ApiEnvelope<ServiceDto>>
    /**
     * Returns the updated ServiceDto, so a caller can swap it in without calling service(id)
     * again.
     */
    @POST("api/v1/app/services/{id}/refresh") suspend fun refreshService(@Path("id") id: String): Response<ApiEnvelope<ServiceDto>>
    /**
     * Suspend and resume share SuspendResultDto, so a single handler can process either reply.
     */
    @POST("api/v1/app/services/{id}/suspend") suspend fun suspendService(@Path("id") id: String): Response<ApiEnvelope<SuspendResultDto>>
    /**
     * Mirror of suspendService on a sibling path, with no body.
     */
    @POST("api/v1/app/services/{id}/resume") suspend fun resumeService(@Path("id") id: String): Response<ApiEnvelope<SuspendResultDto>>
    /**
     * Combines a path id with a RenewServiceRequest body. It returns CheckoutResultDto, the same
     * shape checkout yields, so a renewal can reuse checkout's result handling.
     */
    @POST("api/v1/app/services/{id}/renew") suspend fun renewService(
        @Path("id") id: String,
        @Body body: RenewServiceRequest,
    ): Response<ApiEnvelope<CheckoutResultDto>>
    /**
     * Lives under the services/ prefix but takes no id and returns a single
     * DeliverableServicesDto.
     */
    @GET("api/v1/app/services/deliverable")
    suspend fun deliverableServices(): Response<ApiEnvelope<DeliverableServicesDto>>
    /**
     * Hiding sends no body and gets back an untyped map.
     */
    @POST("api/v1/app/services/{id}/hide")
    suspend fun hideService(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Uses the same AutoRenewRequest and AutoRenewResultDto as setVipAutoRenew. Only the path,
     * with its service id, decides what is changed.
     */
    @POST("api/v1/app/services/{id}/auto-renew") suspend fun setServiceAutoRenew(
        @Path("id") id: String,
        @Body body: AutoRenewRequest,
    ): Response<ApiEnvelope<AutoRenewResultDto>>
    /**
     * Same request and result types as the per-service call, but with no id in the path.
     */
    @POST("api/v1/app/vip/auto-renew") suspend fun setVipAutoRenew(@Body body: AutoRenewRequest): Response<ApiEnvelope<AutoRenewResultDto>>

    // ---- trial ---------------------------------------------------------------------
    @GET("api/v1/app/trial") suspend fun trialStatus(@Query("deviceId") deviceId: String): Response<ApiEnvelope<TrialStatusDto>>
    /**
     * Claiming sends its data in a ClaimTrialRequest body, whereas trialStatus above requires a
     * non-null deviceId query value.
     */
    @POST("api/v1/app/trial/claim") suspend fun claimTrial(@Body body: ClaimTrialRequest): Response<ApiEnvelope<TrialClaimDto>>

    // ---- referral ------------------------------------------------------------------
    @GET("api/v1/app/referral") suspend fun referral(): Response<ApiEnvelope<ReferralDto>>

    // ---- tickets -------------------------------------------------------------------
    @GET("api/v1/app/tickets") suspend fun tickets(
        @Query("cursor") cursor: String? = null,
        @Query("status") status: String? = null,
    ): Response<ApiEnvelope<PageDto<TicketDto>>>

    /**
     * Fetches one ticket by id, the same TicketDto shape that the paged tickets() list and
     * createTicket return.
     */
    @GET("api/v1/app/tickets/{id}") suspend fun ticket(@Path("id") id: String): Response<ApiEnvelope<TicketDto>>
    /**
     * Returns the created TicketDto, so a caller can show the new ticket without fetching it
     * again.
     */
    @POST("api/v1/app/tickets") suspend fun createTicket(@Body body: CreateTicketRequest): Response<ApiEnvelope<TicketDto>>
    /**
     * A reply yields only a TicketMessageAck, not the updated ticket, so a caller wanting the
     * whole thread must call ticket(id) again.
     */
    @POST("api/v1/app/tickets/{id}/reply") suspend fun replyTicket(
        @Path("id") id: String,
        @Body body: ReplyTicketRequest,
    ): Response<ApiEnvelope<TicketMessageAck>>

    // ---- notifications ---------------------------------------------------------------
    @GET("api/v1/app/notifications") suspend fun notifications(@Query("cursor") cursor: String? = null): Response<ApiEnvelope<NotificationPageDto>>
    /**
     * The unread count comes as a CountDto, separate from the paged list above.
     */
    @GET("api/v1/app/notifications/unread-count") suspend fun notificationsUnread(): Response<ApiEnvelope<CountDto>>
    /**
     * Marks every notification read in one bodyless POST. The result is an untyped map.
     */
    @POST("api/v1/app/notifications/read-all") suspend fun readAllNotifications(): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Marks a single notification by id. A caller showing a badge has to refetch
     * notificationsUnread to see the new count.
     */
    @POST("api/v1/app/notifications/{id}/read") suspend fun readNotification(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>

    // ---- leaderboard ----------------------------------------------------------------
    @GET("api/v1/app/leaderboard") suspend fun leaderboard(): Response<ApiEnvelope<LeaderboardDto>>

    // ---- vip --------------------------------------------------------------------------
    @GET("api/v1/app/vip") suspend fun vip(): Response<ApiEnvelope<VipOfferDto>>
    /**
     * Purchase returns the resulting VipStatusDto, so the caller can update VIP state from the
     * reply.
     */
    @POST("api/v1/app/vip/purchase") suspend fun buyVip(@Body body: BuyVipRequest): Response<ApiEnvelope<VipStatusDto>>
    /**
     * Gifting has its own result type, GiftVipResultDto, distinct from the purchase reply.
     */
    @POST("api/v1/app/vip/gift") suspend fun giftVip(@Body body: GiftVipRequest): Response<ApiEnvelope<GiftVipResultDto>>

    // ---- vip family ---------------------------------------------------------------------
    @GET("api/v1/app/vip/family") suspend fun vipFamily(): Response<ApiEnvelope<VipFamilyDto>>

    /**
     * Lists invitations as a plain, unpaged list. Their ids feed acceptFamilyInvite.
     */
    @GET("api/v1/app/vip/family/invitations")
    suspend fun vipInvitations(): Response<ApiEnvelope<List<VipInvitationDto>>>

    /**
     * The invite reply is a map of strings rather than a typed DTO, so callers read fields by key.
     */
    @POST("api/v1/app/vip/family/invite")
    suspend fun inviteFamily(@Body body: InviteFamilyRequest): Response<ApiEnvelope<Map<String, String>>>

    /**
     * Accepting sends the invitation id in the path with no body and returns a SuspendResultDto.
     */
    @POST("api/v1/app/vip/family/invitations/{id}/accept")
    suspend fun acceptFamilyInvite(@Path("id") id: String): Response<ApiEnvelope<SuspendResultDto>>

    /**
     * Removal uses DELETE with the member id in the path and returns a map of named booleans.
     */
    @DELETE("api/v1/app/vip/family/{id}")
    suspend fun removeFamilyMember(@Path("id") id: String): Response<ApiEnvelope<Map<String, Boolean>>>

    // ---- word duel ------------------------------------------------------------------------
    @GET("api/v1/app/word/duel") suspend fun wordDuel(@Query("id") id: String? = null): Response<ApiEnvelope<WordDuelDto>>
    /**
     * Queuing posts to the path wordDuel reads with GET. When wordDuel gets a null id, no id query
     * is sent at all.
     */
    @POST("api/v1/app/word/duel") suspend fun wordQueueDuel(@Body body: QueueWordDuelRequest): Response<ApiEnvelope<WordDuelDto>>

    // ---- community chat -------------------------------------------------------------------
    @GET("api/v1/app/community/online") suspend fun communityOnline(): Response<ApiEnvelope<OnlineDto>>
    /**
     * Returns the reaction palette as its own DTO, apart from the per-message reactions posted
     * with reactToCommunityMessage.
     */
    @GET("api/v1/app/community/reactions") suspend fun communityReactions(): Response<ApiEnvelope<ReactionPaletteDto>>
    /**
     * Reads the same CommunityStateDto that joinCommunity returns, so state can be replaced from
     * either call.
     */
    @GET("api/v1/app/community/state") suspend fun communityState(): Response<ApiEnvelope<CommunityStateDto>>
    /**
     * Joining returns the full CommunityStateDto, which saves a follow-up communityState call.
     */
    @POST("api/v1/app/community/join") suspend fun joinCommunity(@Body body: JoinCommunityRequest): Response<ApiEnvelope<CommunityStateDto>>
    /**
     * Members are addressed by name rather than id. Retrofit URL-encodes the name before putting
     * it in the path.
     */
    @GET("api/v1/app/community/members/{name}") suspend fun communityMember(@Path("name") name: String): Response<ApiEnvelope<CommunityMemberDto>>
    /**
     * Block and unblock share one path and differ only by POST versus DELETE.
     */
    @POST("api/v1/app/community/members/{name}/block") suspend fun blockCommunityMember(@Path("name") name: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * DELETE counterpart of blockCommunityMember, with the same untyped map result.
     */
    @DELETE("api/v1/app/community/members/{name}/block") suspend fun unblockCommunityMember(@Path("name") name: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Lists the caller's own blocks as BlockedMemberDto entries, unpaged.
     */
    @GET("api/v1/app/community/me/blocks") suspend fun communityMyBlocks(): Response<ApiEnvelope<List<BlockedMemberDto>>>
    /**
     * Presence goes in a PresenceRequest body. The reply is an untyped map.
     */
    @POST("api/v1/app/community/me/presence") suspend fun setCommunityPresence(@Body body: PresenceRequest): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Mentions come as a plain list with no cursor or limit.
     */
    @GET("api/v1/app/community/mentions") suspend fun communityMentions(): Response<ApiEnvelope<List<CommunityMentionDto>>>
    /**
     * Rooms supply the roomId values that the room-scoped calls below put in their path.
     */
    @GET("api/v1/app/community/rooms") suspend fun communityRooms(): Response<ApiEnvelope<List<CommunityRoomDto>>>
    /**
     * Both before and limit are optional and dropped when null. A call with neither sends no query
     * string and leaves the page choice to the server.
     */
    @GET("api/v1/app/community/rooms/{roomId}/messages") suspend fun communityMessages(
        @Path("roomId") roomId: String,
        @Query("before") before: String? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiEnvelope<CommunityMessagePageDto>>
    /**
     * The map's values are nullable, so a key may be present with no message, and callers must
     * handle that.
     */
    @GET("api/v1/app/community/rooms/{roomId}/pinned") suspend fun communityPinned(@Path("roomId") roomId: String): Response<ApiEnvelope<Map<String, CommunityMessageDto?>>>
    /**
     * Posts for a room come as an unpaged list.
     */
    @GET("api/v1/app/community/rooms/{roomId}/posts") suspend fun communityPosts(@Path("roomId") roomId: String): Response<ApiEnvelope<List<CommunityPostDto>>>
    /**
     * after and since are independent optional queries. Either, both or neither may be sent, and
     * with both null the URL has no query string.
     */
    @GET("api/v1/app/community/rooms/{roomId}/sync") suspend fun communitySync(
        @Path("roomId") roomId: String,
        @Query("after") after: String? = null,
        @Query("since") since: String? = null,
    ): Response<ApiEnvelope<CommunitySyncDto>>
    /**
     * Unread counts across rooms come in one CommunityUnreadDto, while markCommunityRoomRead
     * clears one room at a time.
     */
    @GET("api/v1/app/community/unread") suspend fun communityUnread(): Response<ApiEnvelope<CommunityUnreadDto>>
    /**
     * Returns the created CommunityMessageDto, so a sent message can be shown from the reply.
     */
    @POST("api/v1/app/community/rooms/{roomId}/messages") suspend fun sendCommunityMessage(
        @Path("roomId") roomId: String,
        @Body body: SendCommunityMessageRequest,
    ): Response<ApiEnvelope<CommunityMessageDto>>
    /**
     * Uses PATCH and returns the edited message, so a caller can replace its copy in place.
     */
    @PATCH("api/v1/app/community/messages/{id}") suspend fun editCommunityMessage(@Path("id") id: String, @Body body: EditCommunityMessageRequest): Response<ApiEnvelope<CommunityMessageDto>>
    /**
     * Deletion by the author's side returns an untyped map. Staff removal uses a separate path
     * below.
     */
    @DELETE("api/v1/app/community/messages/{id}") suspend fun deleteCommunityMessage(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Reacting returns a ReactionResultDto rather than the whole message.
     */
    @POST("api/v1/app/community/messages/{id}/react") suspend fun reactToCommunityMessage(
        @Path("id") id: String,
        @Body body: ReactRequest,
    ): Response<ApiEnvelope<ReactionResultDto>>
    /**
     * A report needs both the message id in the path and a ReportMessageRequest body.
     */
    @POST("api/v1/app/community/messages/{id}/report") suspend fun reportCommunityMessage(@Path("id") id: String, @Body body: ReportMessageRequest): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Marks one room read with a bodyless POST.
     */
    @POST("api/v1/app/community/rooms/{roomId}/read") suspend fun markCommunityRoomRead(@Path("roomId") roomId: String): Response<ApiEnvelope<Map<String, Any>>>

    // ---- community staff --------------------------------------------------------------------
    @POST("api/v1/app/community/staff/members/{name}/block")
    suspend fun staffBlockCommunityMember(
        @Path("name") name: String,
        @Body body: StaffBlockRequest,
    ): Response<ApiEnvelope<Map<String, Any>>>

    /**
     * Staff delete lives under a staff/ prefix apart from deleteCommunityMessage.
     */
    @DELETE("api/v1/app/community/staff/messages/{id}")
    suspend fun staffDeleteCommunityMessage(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>

    /**
     * Pinning sends a StaffPinRequest body. Pinned messages are read back through communityPinned.
     */
    @POST("api/v1/app/community/staff/messages/{id}/pin")
    suspend fun staffPinCommunityMessage(
        @Path("id") id: String,
        @Body body: StaffPinRequest,
    ): Response<ApiEnvelope<Map<String, Any>>>

    /**
     * Restores a message by id with no body, the staff counterpart to deletion.
     */
    @POST("api/v1/app/community/staff/messages/{id}/restore")
    suspend fun staffRestoreCommunityMessage(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>

    // ---- word game ---------------------------------------------------------------------------
    @GET("api/v1/app/word/config") suspend fun wordConfig(): Response<ApiEnvelope<WordConfigDto>>
    /**
     * take is a non-null Int, so the query is always sent. A caller that omits it sends 20.
     */
    @GET("api/v1/app/word/history") suspend fun wordHistory(@Query("take") take: Int = 20): Response<ApiEnvelope<List<WordHistoryDto>>>
    /**
     * Reads the current round. Every round call here returns WordRoundDto, so each reply can
     * replace the held round state.
     */
    @GET("api/v1/app/word/round") suspend fun wordRound(): Response<ApiEnvelope<WordRoundDto>>
    /**
     * Starting a round needs a StartWordRoundRequest body.
     */
    @POST("api/v1/app/word/start") suspend fun wordStart(@Body body: StartWordRoundRequest): Response<ApiEnvelope<WordRoundDto>>
    /**
     * A letter pick sends a PickLetterRequest body and returns the updated round.
     */
    @POST("api/v1/app/word/pick") suspend fun wordPick(@Body body: PickLetterRequest): Response<ApiEnvelope<WordRoundDto>>
    /**
     * A whole-word guess sends a GuessWordRequest body and returns the updated round.
     */
    @POST("api/v1/app/word/guess") suspend fun wordGuess(@Body body: GuessWordRequest): Response<ApiEnvelope<WordRoundDto>>
    /**
     * Advances with a bodyless POST and returns the new round state.
     */
    @POST("api/v1/app/word/next") suspend fun wordNext(): Response<ApiEnvelope<WordRoundDto>>
    /**
     * Abandoning also returns a WordRoundDto, so the caller sees the round's final state.
     */
    @POST("api/v1/app/word/abandon") suspend fun wordAbandon(): Response<ApiEnvelope<WordRoundDto>>

    // ---- crash -------------------------------------------------------------------------------
    @GET("api/v1/app/crash/config") suspend fun crashConfig(): Response<ApiEnvelope<CrashConfigDto>>
    /**
     * State is read by GET, separate from the config above.
     */
    @GET("api/v1/app/crash/state") suspend fun crashState(): Response<ApiEnvelope<CrashStateDto>>
    /**
     * A bet goes in a PlaceCrashBetRequest body and is confirmed by a CrashBetPlacedDto.
     */
    @POST("api/v1/app/crash/bet") suspend fun crashBet(@Body body: PlaceCrashBetRequest): Response<ApiEnvelope<CrashBetPlacedDto>>
    /**
     * Cash-out sends no body or id, so the server alone decides which bet it applies to.
     */
    @POST("api/v1/app/crash/cashout") suspend fun crashCashOut(): Response<ApiEnvelope<CrashCashOutDto>>
    /**
     * take defaults to 30 and is always sent as a query value.
     */
    @GET("api/v1/app/crash/history") suspend fun crashHistory(@Query("take") take: Int = 30): Response<ApiEnvelope<List<CrashHistoryDto>>>
    /**
     * take defaults to 10 here, unlike the 30 used by the history call.
     */
    @GET("api/v1/app/crash/leaderboard") suspend fun crashLeaderboard(@Query("take") take: Int = 10): Response<ApiEnvelope<List<CrashLeaderDto>>>

    // ---- plinko -------------------------------------------------------------------------
    @GET("api/v1/app/plinko/config") suspend fun plinkoConfig(): Response<ApiEnvelope<PlinkoConfigDto>>
    /**
     * Seed rotation sends a RotateSeedRequest body and returns the new PlinkoSeedDto.
     */
    @POST("api/v1/app/plinko/seed") suspend fun plinkoRotateSeed(@Body body: RotateSeedRequest): Response<ApiEnvelope<PlinkoSeedDto>>
    /**
     * A drop sends a DropBallRequest body and returns its PlinkoDropDto result.
     */
    @POST("api/v1/app/plinko/drop") suspend fun plinkoDrop(@Body body: DropBallRequest): Response<ApiEnvelope<PlinkoDropDto>>
    /**
     * take defaults to 30, matching the crash history call.
     */
    @GET("api/v1/app/plinko/history") suspend fun plinkoHistory(@Query("take") take: Int = 30): Response<ApiEnvelope<List<PlinkoRoundDto>>>

    // ---- games hub ----------------------------------------------------------------------
    @GET("api/v1/app/games/profile") suspend fun gameProfile(): Response<ApiEnvelope<GameProfileDto>>
    /**
     * Reads streak state. Claiming it is the bodyless POST below, which returns a StreakClaimDto.
     */
    @GET("api/v1/app/games/streak") suspend fun gameStreak(): Response<ApiEnvelope<StreakStateDto>>
    /**
     * Bodyless POST, so each call, a retry included, sends a new claim request.
     */
    @POST("api/v1/app/games/streak/claim") suspend fun claimGameStreak(): Response<ApiEnvelope<StreakClaimDto>>
    /**
     * The board kind is a path segment, and the rows come back unpaged.
     */
    @GET("api/v1/app/games/leaderboard/{kind}") suspend fun gameLeaderboard(@Path("kind") kind: String): Response<ApiEnvelope<List<GameLeaderRowDto>>>
    /**
     * Joining returns a GameMatchDto whose id the match calls below take in their path.
     */
    @POST("api/v1/app/games/join") suspend fun joinGame(@Body body: JoinGameRequest): Response<ApiEnvelope<GameMatchDto>>
    /**
     * Polls one match by id and returns the same GameMatchDto shape as join, roll and play.
     */
    @GET("api/v1/app/games/match/{id}") suspend fun gameMatch(@Path("id") id: String): Response<ApiEnvelope<GameMatchDto>>
    /**
     * Rolling sends no body and returns the whole updated match.
     */
    @POST("api/v1/app/games/match/{id}/roll") suspend fun rollDice(@Path("id") id: String): Response<ApiEnvelope<GameMatchDto>>
    /**
     * A move sends a PlayMoveRequest body and returns the full match, so the caller replaces its
     * copy.
     */
    @POST("api/v1/app/games/match/{id}/play") suspend fun playPiece(
        @Path("id") id: String,
        @Body body: PlayMoveRequest,
    ): Response<ApiEnvelope<GameMatchDto>>
    /**
     * Forfeit returns an untyped map rather than the final match.
     */
    @POST("api/v1/app/games/match/{id}/forfeit") suspend fun forfeitGame(@Path("id") id: String): Response<ApiEnvelope<Map<String, Any>>>
    /**
     * Stickers need a SendStickerRequest body, and the reply is an untyped map.
     */
    @POST("api/v1/app/games/match/{id}/sticker") suspend fun sendGameSticker(
        @Path("id") id: String,
        @Body body: SendStickerRequest,
    ): Response<ApiEnvelope<Map<String, Any>>>
}
