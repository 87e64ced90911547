package com.renvivex.eclass.studentzone.ui.widget.task
