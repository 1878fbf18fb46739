package com.prirara.funracecaractivitygames.callbacks

/** Handed to QuizCategoryAdapter by a screen that shows ads; it declares no members. */
interface IAdClickListener
