/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.renvarix.blossom.ui.pathplanning.activity

import androidx.appcompat.app.AppCompatActivity

class PathPlanningActivity : AppCompatActivity()
